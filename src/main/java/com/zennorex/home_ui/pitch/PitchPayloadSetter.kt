package com.zennorex.home_ui.pitch

/**
 * Later scans are ignored until the state is reset to null.
 */
private class PitchPayloadSetter(private val payload: androidx.compose.runtime.MutableState<String?>) : (String) -> kotlin.Unit {
    override fun invoke(scanned: String) {
        // Only the first scanned payload is kept.
        if (payload.value == null) payload.value = scanned
    }
}
