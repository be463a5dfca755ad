/*
 * Shows a two-step privacy and account dialog. The first step explains where data is kept and
 * links to the privacy notice. The second step warns what deletion removes and what it cannot
 * undo. Three remembered values drive it: confirmDeletion picks the step, deleting locks the
 * buttons and shows a progress bar while the deletion coroutine runs, and error holds the last
 * failure message. When a deletion succeeds, the dialog is dismissed and the activities of the
 * current task are finished.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The default is a lambda that does nothing, so reading this without a provider gives a callback
 * with no effect. Because it is a static composition local, a change to the provided value
 * recomposes the whole subtree under the provider rather than only the readers.
 */
val LocalOpenAccountPrivacy: ProvidableCompositionLocal<() -> Unit> =
    staticCompositionLocalOf { {} }

@Composable
fun AccountPrivacyDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // These values are remembered only while the dialog stays in composition. Reopening it
    // therefore starts again on the information step with no error shown.
    var confirmDeletion by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        // The dialog cannot be dismissed while a deletion is running.
        onDismissRequest = {
            if (!deleting) onDismiss()
        },
        title = {
            Text(
                text = if (confirmDeletion) "DELETE YOUR ACCOUNT?" else "PRIVACY & ACCOUNT",
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // When confirmDeletion is false the information step is shown; when it is true the
                // irreversible-deletion warning is shown instead.
                if (!confirmDeletion) {
                    Text(
                        "Your account stays saved when you close or update this app. " +
                            "Wallet approval is separate and may be requested again.",
                    )
                    Text(
                        "Your profile, published pitch and synced contacts are stored on our server. " +
                            "Saved decks, preferences and payment receipts also stay on this phone. " +
                            "Uninstalling or clearing app storage can lose access to this device's account.",
                    )
                    TextButton(
                        onClick = {
                            openPrivacyNotice(context)
                        },
                    ) {
                        Text("VIEW PRIVACY NOTICE")
                    }
                } else {
                    Text(
                        "Delete your server profile, owned registered pitches and account-linked contacts, " +
                            "then erase all PitchSwipe data on this phone: registration, decks, contacts, " +
                            "preferences, notes, wallet session and saved receipts. The app will close.",
                    )
                    Text(
                        "This cannot undo public blockchain transactions or remove copies already saved by " +
                            "other people. Wallet funds stay in your wallet. Shared catalog pitches you do not " +
                            "own remain available. Server backup limits are explained in the privacy notice.",
                    )
                }

                // The error is shown on both steps. It is cleared when the user moves forward or
                // starts a deletion, but not by BACK, so an earlier failure stays visible on the
                // information step.
                error?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colors.error,
                    )
                }

                if (deleting) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (deleting) return@TextButton
                    if (!confirmDeletion) {
                        // The first press only advances to the warning step. Nothing is deleted
                        // until the user presses the button again, now labelled DELETE & EXIT.
                        error = null
                        confirmDeletion = true
                    } else {
                        // deleting is set before the launch. Together with the early return and
                        // the disabled buttons, this stops repeated taps from starting a second
                        // deletion.
                        deleting = true
                        error = null
                        scope.launch {
                            // On success, the state is reset, the dialog is dismissed, and
                            // finishAffinity closes this activity and those below it in the task.
                            // If no activity is found, the dialog is only dismissed. On failure,
                            // the exception message is shown, or a fallback text when it has none,
                            // and the user stays on the warning step and can retry.
                            AccountPrivacyManager.deleteAccountAndLocalData(context)
                                .fold(
                                    onSuccess = {
                                        deleting = false
                                        confirmDeletion = false
                                        onDismiss()
                                        context.findActivity()?.finishAffinity()
                                    },
                                    onFailure = {
                                        deleting = false
                                        error = it.message ?: "Unable to delete your account."
                                    },
                                )
                        }
                    }
                },
                enabled = !deleting,
            ) {
                Text(if (confirmDeletion) "DELETE & EXIT" else "DELETE ACCOUNT")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    if (confirmDeletion) {
                        // BACK returns to the information step instead of closing the dialog.
                        confirmDeletion = false
                    } else {
                        onDismiss()
                    }
                },
                enabled = !deleting,
            ) {
                Text(if (confirmDeletion) "BACK" else "CLOSE")
            }
        },
    )
}
