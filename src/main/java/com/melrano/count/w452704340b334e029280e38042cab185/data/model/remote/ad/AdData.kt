/*
 * Mutable holder that Gson fills with the front-ad page settings. Every field is nullable and
 * stays null when it is missing from the JSON.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad

/** The front-ad page's settings. */
class AdData {
    var numberOfAds: Int? = null
    var statusType: String? = null
    var openScreenImage: String? = null
    var imageJson: String? = null
    var progressImageJson: String? = null
    var imageAdCountJson: String? = null
    var titleOfAds: String? = null
    /**
     * A String, not a Boolean, so callers compare its text.
     */
    var isMinor: String? = null
    /**
     * A Long with no unit stated in the code.
     */
    var buttonCooldown: Long? = null
    var floatingTrafficDownloadUrl: String? = null
    var floatingTrafficIcon: String? = null
    var adultPromptText: String? = null
}
