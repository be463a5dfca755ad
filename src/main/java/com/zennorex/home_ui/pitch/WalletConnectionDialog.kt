/*
 * Shows a modal dialog for connecting or disconnecting an external Solana wallet through the
 * gateway, and for creating, choosing or copying a Surfpool test wallet. The gateway's
 * connected-wallet flow is collected as state, so the address block and the main button's label
 * follow whatever the gateway emits. The composable holds busy, message and copied as local state.
 * runWalletAction sets busy before launching the gateway call in the dialog's coroutine scope and
 * clears it when the call ends. Dismissal and most controls are disabled while busy is true.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The default is a lambda that does nothing, so reading this local without a provider is a
 * harmless no-op. Because it is a static local, changing the provided value recomposes the whole
 * subtree below the provider rather than only the places that read it.
 */
val LocalOpenSolanaWallet: ProvidableCompositionLocal<() -> Unit> = staticCompositionLocalOf { {} }

@Composable
fun WalletConnectionDialog(
    gateway: SolanaDevnetGateway,
    surfpoolAddress: String? = null,
    surfpoolActive: Boolean = false,
    onSurfpool: () -> Unit = {},
    onExternal: () -> Unit = {},
    onDismiss: () -> Unit
) {
    // Read from a composition local and called by the device data notice button after the dialog
    // has been dismissed.
    val openPrivacy = LocalOpenAccountPrivacy.current
    // A null value means no external wallet is connected. It picks the intro sentence, whether the
    // address block appears and whether the main button connects or disconnects.
    val address by gateway.connectedWallet.collectAsState()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Stays true from the moment runWalletAction starts until its coroutine finishes, whether the
    // call succeeds or fails.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Keyed on address, so a new address recreates this state as false. For example, after copying
    // wallet A the label reads COPIED; if B then connects, it reads COPY again.
    val copied = remember(address) { mutableStateOf(false) }
    val mono = FontFamily(Font(R.font.jetbrains_mono))
    val heading = FontFamily(Font(R.font.space_grotesk))

    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) {
                Text("LATER", fontWeight = FontWeight.Bold)
            }
        },
        title = { Text("SOLANA WALLET", fontWeight = FontWeight.Bold, fontFamily = heading) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The external-wallet section is hidden entirely while the Surfpool test wallet is
                // the active one.
                if (!surfpoolActive) {
                    Text(
                        "DEVNET · TEST SOL",
                        color = MaterialTheme.colors.primary,
                        fontSize = 12.sp,
                        fontFamily = mono
                    )
                    Text(
                        if (address == null)
                            "Connect your wallet. No pitch or funds needed."
                        else "Wallet connected for this app session.",
                        fontSize = 18.sp,
                        fontFamily = heading
                    )
                    // Shown only while the gateway reports a connected address.
                    address?.let { value ->
                        SelectionContainer {
                            Text(
                                value,
                                fontSize = 13.sp,
                                fontFamily = mono,
                                modifier = Modifier.semantics {
                                    contentDescription = "Solana wallet address $value"
                                }
                            )
                        }
                        // The COPIED label stays until the address changes or the dialog leaves
                        // composition.
                        OutlinedButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(value))
                                copied.value = true
                            },
                            enabled = !busy.value
                        ) { Text(if (copied.value) "COPIED" else "COPY") }
                    }
                    Text("Connecting does not send funds. You approve each payment in your wallet.")
                    Text(
                        "To receive support, register your receiving address from My Pitch.",
                        fontSize = 12.sp
                    )
                }
                // Holds the error from the last failed wallet action. runWalletAction clears it
                // when the next action starts.
                message.value?.let {
                    Text(it, color = MaterialTheme.colors.error)
                }
                TextButton(
                    onClick = {
                        onDismiss()
                        openPrivacy()
                    },
                    enabled = !busy.value
                ) {
                    Text("DEVICE DATA NOTICE")
                }
                // The label reads SELECTED when the test wallet is active and SAVED when one
                // exists but is not in use.
                if (surfpoolAddress != null) {
                    Text(
                        "SURFPOOL TEST WALLET" + if (surfpoolActive) " • SELECTED" else " • SAVED",
                        fontSize = 12.sp,
                        fontFamily = mono
                    )
                    SelectionContainer {
                        Text(
                            surfpoolAddress,
                            fontSize = 13.sp,
                            fontFamily = mono,
                            modifier = Modifier.semantics {
                                contentDescription = "Surfpool test wallet address $surfpoolAddress"
                            }
                        )
                    }
                    // Unlike the external copy button, this one stays enabled while busy and does
                    // not change the copied flag.
                    TextButton(
                        onClick = { clipboard.setText(AnnotatedString(surfpoolAddress)) }
                    ) { Text("COPY TEST ADDRESS") }
                    TextButton(onClick = onSurfpool) {
                        Text("SELECT TEST WALLET")
                    }
                }
                // Calls the same onSurfpool callback as SELECT TEST WALLET. Only the label
                // differs: CREATE when no test address exists yet, USE otherwise.
                OutlinedButton(
                    onClick = onSurfpool,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value
                ) {
                    Text(
                        if (surfpoolAddress == null) "CREATE TEST WALLET"
                        else "USE TEST WALLET"
                    )
                }
                // Offered only while the test wallet is active, as the way back to an external
                // wallet through onExternal.
                if (surfpoolActive) {
                    TextButton(onClick = onExternal) {
                        Text("USE EXTERNAL WALLET")
                    }
                }
                Text("Private test network • no real funds", fontSize = 11.sp, fontFamily = mono)
                if (busy.value) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                if (!surfpoolActive) {
                    Button(
                        onClick = {
                            runWalletAction(scope, busy, message, gateway, disconnect = address != null)
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                        enabled = !busy.value
                    ) {
                        Text(
                            when {
                                // busy is checked first, so PLEASE WAIT wins over the connect and
                                // disconnect labels while a call runs.
                                busy.value -> "PLEASE WAIT"
                                address == null -> "CONNECT EXTERNAL WALLET"
                                else -> "DISCONNECT"
                            },
                            fontFamily = heading
                        )
                    }
                }
            }
        }
    )
}

/**
 * Runs one connect or disconnect call without blocking the UI. A failure is reported through
 * message instead of being thrown, and busy is reset on every exit path.
 */
private fun runWalletAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    gateway: SolanaDevnetGateway,
    disconnect: Boolean
) {
    // Both values are set before launch, so the controls disable and the old error clears in the
    // same frame as the click.
    busy.value = true
    message.value = null
    scope.launch {
        try {
            if (disconnect) gateway.disconnectWallet() else gateway.connectWallet()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Falls back to a fixed sentence when the exception carries no message.
            message.value = error.message ?: "Wallet connection could not finish. Try again."
        } finally {
            // Runs after success, failure and cancellation alike, so the dialog can never be left
            // stuck in the busy state.
            busy.value = false
        }
    }
}
