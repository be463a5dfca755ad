/*
 * Calls pitchSwipeAppGoMyPitch with the two open-id states and page directly, with no
 * imported-deck reload first.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenMyPitchPage(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
