/*
 * Callback that records the chosen contact as the share target, replacing any earlier one.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SetShareContactTarget(
    private val shareContactTarget: MutableState<PitchContact?>,
) : (PitchContact) -> Unit {
    override fun invoke(contact: PitchContact) {
        shareContactTarget.value = contact
    }
}
