/*
 * Wraps pitchSwipeAppGoMyPitch as a no-argument callback over the imported open id, open id and
 * page states.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppGoMyPitchLambda(
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
