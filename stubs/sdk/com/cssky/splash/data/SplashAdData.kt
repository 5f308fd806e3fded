// Stand-in for the cssky splash module: the settings of the "front ads" page (how many reward ads
// to watch, its images and texts, the button cooldown, the floating icon).
package com.cssky.splash.data

import java.io.Serializable

data class SplashAdData(
    val numberOfAds: Int,
    val imageJson: String?,
    val progressImageJson: String?,
    val imageAdCountJson: String?,
    val titleOfAds: String?,
    val isAdult: Boolean,
    val buttonCooldown: Long,
    val floatingTrafficDownloadUrl: String?,
    val floatingTrafficIcon: String?,
    val adultPromptText: String?
) : Serializable
