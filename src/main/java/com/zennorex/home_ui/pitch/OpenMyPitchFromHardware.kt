/*
 * Wraps pitchSwipeAppGoMyPitch as a no-argument callback that forwards importedOpenId, openId and
 * page unchanged.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenMyPitchFromHardware(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
