/*
 * Holds a coroutine scope, a context and the profile, link, progress, error and attempt states so
 * that linkPitch can run as a plain no-argument callback; every invocation forwards them
 * unchanged.
 */
package com.zennorex.home_ui.pitch

private class PitchLinkAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val profile: androidx.compose.runtime.MutableState<RegisteredProfile?>,
    private val linkedHash: androidx.compose.runtime.MutableState<String?>,
    private val linking: androidx.compose.runtime.MutableState<Boolean>,
    private val showError: androidx.compose.runtime.MutableState<String?>,
    private val context: android.content.Context,
    private val showAttempt: androidx.compose.runtime.MutableState<Int>,
) : () -> kotlin.Unit {
    override fun invoke() {
        linkPitch(scope, profile, linkedHash, linking, showError, context, showAttempt)
    }
}
