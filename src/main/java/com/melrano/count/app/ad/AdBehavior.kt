/*
 * Each type string is what the ad delegates pass to uploadAdBehavior.
 */
package com.melrano.count.app.ad

/** What happened to an ad, as the ad records report it. */
enum class AdBehavior(val type: String) {
    AD_REQUEST("request"), AD_SHOW("show"), AD_CLICK("click"), AD_CLOSE("close"), AD_SKIP("skip")
}
