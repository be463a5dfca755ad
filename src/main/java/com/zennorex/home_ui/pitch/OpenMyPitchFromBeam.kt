package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Same effect as OpenMyPitchFromHardware: it forwards the same states to goMyPitch.
 */
internal class OpenMyPitchFromBeam(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
