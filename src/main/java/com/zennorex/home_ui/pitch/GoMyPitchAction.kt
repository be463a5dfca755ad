/*
 * No-argument callback that hands the imported-open id, open id and page states to
 * pitchSwipeAppGoMyPitch.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class GoMyPitchAction(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
