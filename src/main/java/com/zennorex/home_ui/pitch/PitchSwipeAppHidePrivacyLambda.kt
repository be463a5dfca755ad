/*
 * Hides the privacy view by setting showPrivacy to false; repeat calls leave it false.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppHidePrivacyLambda(
    private val showPrivacy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPrivacy.value = false
    }
}
