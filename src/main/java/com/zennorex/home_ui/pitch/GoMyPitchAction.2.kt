package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class GoMyPitchAction(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    /**
     * Wraps goMyPitch with the bound states so callers pass no arguments.
     */
    override fun invoke() {
        goMyPitch(importedOpenId, openId, page)
    }
}
