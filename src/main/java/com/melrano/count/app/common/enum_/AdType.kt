/*
 * Codes travel as text in ad records, e.g. REWARD as "4".
 */
package com.melrano.count.app.common.enum_

/** The kinds of ad, by the code the ad records carry. */
enum class AdType(val code: Int) {
    SPLASH(1), BANNER(2), INTERSTITIAL(3), REWARD(4), NATIVE(5)
}
