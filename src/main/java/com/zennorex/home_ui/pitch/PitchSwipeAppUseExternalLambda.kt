/*
 * Tells the surfpool selection to use the external option, then clears surfpoolActive.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppUseExternalLambda(
    private val surfpoolSelection: SurfpoolSelection,
    private val surfpoolActive: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        surfpoolSelection.useExternal()
        surfpoolActive.value = false
    }
}
