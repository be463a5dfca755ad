/*
 * Shows the user's contact and pitch sharing modes and saves a new choice for either one. The
 * composable keeps all of its state in remembered holders: the loaded settings, a busy flag, an
 * error message and a retry counter. A load runs off the main thread whenever the counter changes,
 * and the buttons call update. update shares the same busy and error holders, so a load and a save
 * never run at once and both report failures the same way. A successful save replaces the settings
 * with the result of the write call and then calls onSaved.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SharingSettingsPanel(onSaved: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = remember { mutableStateOf<SharingSettings?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val attempt = remember { mutableStateOf(0) }
    val mono = FontFamily(Font(R.font.jetbrains_mono))
    val cyan = PitchColors.accent

    // The effect runs once at first composition, when attempt is 0, and runs again each time RETRY
    // increments attempt. Clearing error here hides the retry row while the load is in progress.
    LaunchedEffect(attempt.value) {
        busy.value = true
        error.value = null
        try {
            settings.value = withContext(Dispatchers.IO) { SharingClient(context).settings() }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            error.value = cause.message ?: "Could not load sharing settings."
        } finally {
            busy.value = false
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("SHARING", fontFamily = mono, fontSize = 12.sp, color = cyan)
        Text(
            "Direct only: you share. Shareable: recipients can forward.",
            color = PitchColors.muted,
            fontSize = 12.sp,
        )
        // Nothing is drawn until a load succeeds. The third Triple element tells update which
        // field to replace, with true meaning contact.
        settings.value?.let { current ->
            listOf(
                Triple("CONTACT", current.contactSharing, true),
                Triple("PITCH", current.deckSharing, false),
            ).forEach { (label, state, contact) ->
                Text("$label SHARING", fontFamily = mono, fontSize = 11.sp, color = cyan)
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each pair is a button label and the value it stores. A button looks selected
                    // when state equals its value; for example, a deckSharing of "shareable" puts
                    // a check on the second PITCH button.
                    listOf("Direct only" to "direct_only", "Shareable" to "shareable").forEach { (text, value) ->
                        OutlinedButton(
                            onClick = { update(scope, settings, busy, error, onSaved, context, contact, value) },
                            modifier = Modifier.weight(1f),
                            enabled = !busy.value,
                            colors = ButtonDefaults.outlinedButtonColors(
                                backgroundColor = if (state == value) cyan.copy(alpha = 0.16f) else Color.Transparent,
                                contentColor = if (state == value) cyan else PitchColors.muted,
                            ),
                        ) { Text(if (state == value) "✓ $text" else text, fontSize = 12.sp) }
                    }
                }
            }
        }
        if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = cyan)
        error.value?.let { message ->
            Text(message, color = PitchColors.softPink, fontSize = 12.sp)
            // RETRY is shown only while an error message is set, and it works only by changing the
            // effect key.
            TextButton(onClick = { attempt.value += 1 }) { Text("RETRY", color = cyan) }
        }
    }
}

private fun update(
    scope: CoroutineScope,
    settings: MutableState<SharingSettings?>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onSaved: () -> Unit,
    context: Context,
    contact: Boolean,
    value: String,
) {
    // A click is ignored before settings have loaded or while a load or save is running. Setting
    // busy before launching keeps a second click from starting another request.
    val current = settings.value ?: return
    if (busy.value) return
    busy.value = true
    error.value = null
    scope.launch {
        try {
            settings.value = withContext(Dispatchers.IO) {
                // Both fields are always sent, and the one not being changed is copied from the
                // snapshot taken at click time. For example, choosing Shareable under PITCH sends
                // the current contactSharing with deckSharing set to "shareable".
                SharingClient(context).settings(
                    contactSharing = if (contact) value else current.contactSharing,
                    deckSharing = if (contact) current.deckSharing else value,
                )
            }
            // onSaved runs only after the write returns, so it never fires on a failed save.
            onSaved()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            error.value = cause.message ?: "Could not update sharing settings."
        } finally {
            busy.value = false
        }
    }
}
