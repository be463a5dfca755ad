/*
 * Each invocation raises the attempt count held in Compose state by one.
 */
package com.zennorex.home_ui.pitch

private class PitchAttemptIncrementThird(private val showAttempt: androidx.compose.runtime.MutableState<Int>) : () -> kotlin.Unit {
    override fun invoke() {
        showAttempt.value = showAttempt.value + 1
    }
}
