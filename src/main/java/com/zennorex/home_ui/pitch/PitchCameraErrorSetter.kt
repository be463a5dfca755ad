/*
 * Callable that writes a fixed camera-unavailable message into a nullable Compose error state when
 * invoked.
 */
package com.zennorex.home_ui.pitch

private class PitchCameraErrorSetter(private val error: androidx.compose.runtime.MutableState<String?>) : () -> kotlin.Unit {
    override fun invoke() {
        error.value = "Camera unavailable. Close other camera apps and try again."
    }
}
