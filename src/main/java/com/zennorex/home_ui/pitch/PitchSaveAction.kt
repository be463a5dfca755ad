/*
 * Packs the scope, the preview, saving and error states, the two completion callbacks and the
 * context into a no-argument function object, so that save runs with them whenever it is invoked.
 */
package com.zennorex.home_ui.pitch

internal class PitchSaveAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val preview: androidx.compose.runtime.MutableState<QrPreview?>,
    private val saving: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val onSaved: (DemoPitchDeck) -> kotlin.Unit,
    private val onContactSaved: () -> kotlin.Unit,
    private val context: android.content.Context,
) : () -> kotlin.Unit {
    override fun invoke() {
        save(scope, preview, saving, error, onSaved, onContactSaved, context)
    }
}
