/*
 * Shows a scrollable editor for a pitch deck's video link and description, built from state
 * objects the caller passes in, so every keystroke lands in states the caller also holds. The text
 * fields and the save button are all disabled while busyState is true. The save click is built by
 * saveClickHandler from the coroutine scope, the save callback, the byte source and both text
 * states. Any non-blank text in errorState is shown just above the button. A clear-video action
 * appears only when the deck already has a video URL.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no editable state of its own: every shown or edited value lives in the injected
 * MutableState objects, so a new instance over the same states shows the same content.
 */
internal class PitchVideoEditorContent(private val deck: DemoPitchDeck, private val urlState: MutableState<String>, private val colors: TextFieldColors, private val family: FontFamily, private val descriptionState: MutableState<String>, private val busyState: MutableState<Boolean>, private val errorState: MutableState<String>, private val scope: CoroutineScope, private val onSave: suspend (ByteArray?) -> Unit, private val source: () -> ByteArray?) {
    @Composable
    fun Content(insets: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(insets).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(deck.name, color = PitchColors.ink, fontSize = 24.sp, fontFamily = FontFamily(Font(R.font.space_grotesk)))
            OutlinedTextField(
                value = urlState.value,
                onValueChange = remember(urlState) { { text: String -> urlState.value = text } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busyState.value,
                label = { urlFieldLabel() },
                singleLine = true,
                colors = colors
            )
            Text("Paste a YouTube video link to add its preview automatically.", color = PitchColors.muted, fontFamily = family)
            OutlinedTextField(
                value = descriptionState.value,
                onValueChange = remember(descriptionState) { { text: String -> descriptionState.value = text } },
                modifier = Modifier.fillMaxWidth().heightIn(min = 130.dp),
                enabled = !busyState.value,
                label = { descriptionFieldLabel() },
                colors = colors
            )
            Text("Paste your description, or copy it from YouTube. It is shown as founder-provided text; PitchSwipe does not retrieve it from YouTube.", color = PitchColors.muted, fontSize = 12.sp, fontFamily = family)
            Text("Save updates your active pitch on this phone and your registered profile. Your previous version stays in My Pitches.", color = PitchColors.muted, fontFamily = family)
            // Text that is empty or only whitespace shows nothing here.
            if (!errorState.value.isBlank()) {
                Text(errorState.value, color = PitchColors.pink)
            }
            Button(
                onClick = saveClickHandler(scope, busyState, errorState, onSave, source, urlState, descriptionState),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busyState.value
            ) {
                saveButtonLabel(busyState.value)
            }
            // The decision rests on the deck's stored URL, not on urlState, so emptying the field
            // does not hide this action.
            if (deck.videoURL != null) {
                // The click handler receives only the two text states and is rebuilt only when
                // either of them is replaced.
                TextButton(onClick = remember(urlState, descriptionState) { clearVideoClickHandler(urlState, descriptionState) }) {
                    clearVideoLabel()
                }
            }
        }
    }
}
