/*
 * Shows a Compose dialog for backing one pitch deck with test SOL on Solana Devnet, driven by the
 * gateway's `records` and `pending` state flows. If a confirmed support for the deck already
 * exists, it shows a receipt view and stops. Otherwise it turns the typed amount and a multiplier
 * into lamports and looks up the deck's receiving wallet. It then either sends one payment through
 * the gateway or reconciles a pending one. A saveable `SupportPaymentSession` carries the
 * transaction signature across recomposition and configuration changes, and `supportPaymentStatus`
 * derives from it whether the inputs stay editable.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * Parses a decimal SOL string into lamports (9 decimal places) and returns null for any invalid,
 * zero or too-large amount. The regex requires at least one digit before an optional fraction of 1
 * to 9 digits, so signs, a leading dot and a tenth decimal are all rejected. For example, "0.01"
 * gives 10,000,000 and "1.5" gives 1,500,000,000.
 */
internal fun solLamports(amount: String): Long? = try {
    // `takeIf { it }` turns a failed regex match into null, so BigDecimal never sees malformed
    // text. `longValueExact` throws ArithmeticException past Long range, which the catch maps to
    // null, and the `> 0L` check rejects "0" and "0.000".
    amount.matches(Regex("[0-9]+(?:\\.[0-9]{1,9})?")).takeIf { it }
        ?.let { BigDecimal(amount).movePointRight(9).longValueExact().takeIf { value -> value > 0L } }
} catch (_: ArithmeticException) { null }

/**
 * Turns lamports back into a SOL string by giving the value a scale of 9 and dropping trailing
 * zeros. For example, 10,000,000 becomes 0.010000000 and prints as "0.01", while 1,000,000,000
 * prints as "1". `toPlainString` keeps the output out of exponent notation.
 */
internal fun solAmount(lamports: Long): String = BigDecimal.valueOf(lamports, 9).stripTrailingZeros().toPlainString()

@Composable
fun SolanaSupportDialog(
    deck: DemoPitchDeck,
    gateway: SolanaDevnetGateway,
    onDismiss: () -> Unit
) {
    val supportedRecords by gateway.records.collectAsState()
    val priorSupport = confirmedSupportForPitch(deck.id, supportedRecords)
    // If the deck already has a confirmed support, the dialog offers only a receipt and a Done
    // button, so no second payment can be started from here.
    if (priorSupport != null) {
        var showReceipt by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onDismiss) {
                    Text("Done")
                }
            },
            dismissButton = {
                TextButton(onClick = { showReceipt = !showReceipt }) {
                    Text("View receipt")
                }
            },
            title = { Text("Already supported ${deck.name}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("${solAmount(priorSupport.amountAtomic)} test SOL • Solana Devnet")
                    Text(
                        "You already supported this whole pitch. No additional payment will be sent."
                    )
                    if (showReceipt) {
                        // The signature sits in a SelectionContainer so the user can copy it.
                        SelectionContainer {
                            Text("Proof: ${priorSupport.transactionSignature}")
                        }
                    }
                }
            }
        )
        // The early return skips all payment state and effects below for decks that are already
        // supported.
        return
    }

    val context = LocalContext.current
    val preferences = context.getSharedPreferences("solana_support_preferences", Context.MODE_PRIVATE)
    // The amount is keyed on `deck.id`, so switching decks resets the input, and it survives
    // configuration changes. It starts from the saved preference, falling back to "0.01" when
    // nothing has been saved.
    var rawAmount by rememberSaveable(deck.id) {
        mutableStateOf(preferences.getString("default_sol", "0.01") ?: "0.01")
    }
    var multiplier by rememberSaveable(deck.id) { mutableStateOf(1) }
    var rememberDefault by rememberSaveable(deck.id) { mutableStateOf(false) }
    // `busy` and `message` use plain `remember`, so they reset after a configuration change,
    // unlike the saveable session.
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // The listSaver stores the four session fields in a fixed order, and `restore` casts them back
    // by index. Any field added or reordered must change both lambdas together.
    var session by rememberSaveable(
        deck.id,
        stateSaver = listSaver<SupportPaymentSession, Any?>(
            save = { listOf(it.pitchId, it.signature, it.submissionStarted, it.awaitingUncertainConfirmation) },
            restore = { SupportPaymentSession(it[0] as String, it[1] as String?, it[2] as Boolean, it[3] as Boolean) }
        )
    ) {
        // A fresh session adopts the signature of a payment already pending for this deck, so
        // reopening the dialog tracks that payment instead of offering a new send.
        mutableStateOf(
            SupportPaymentSession(
                deck.id,
                gateway.pending.value.firstOrNull { it.pitchId == deck.id }?.signature
            )
        )
    }
    val records by gateway.records.collectAsState()
    val pending by gateway.pending.collectAsState()
    // The status is derived on each recomposition from the session signature and the latest
    // records and pending lists. Any status other than Ready locks the amount and multiplier
    // inputs.
    val paymentStatus = supportPaymentStatus(deck.id, session.signature, records, pending)
    val confirmedSupport = (paymentStatus as? SupportPaymentStatus.Confirmed)?.support
    val confirmed = confirmedSupport != null
    val oneShotLocked = paymentStatus !is SupportPaymentStatus.Ready
    // This effect reruns whenever the pending list changes. It only fills in a missing signature
    // and never replaces one the session already holds.
    LaunchedEffect(pending) {
        if (session.signature == null) {
            pending.firstOrNull { it.pitchId == deck.id }?.let {
                session = session.copy(signature = it.signature)
            }
        }
    }
    val scope = rememberCoroutineScope()

    val base = solLamports(rawAmount)
    // An overflowing total is treated as invalid input.
    val total = base?.let { try { Math.multiplyExact(it, multiplier.toLong()) } catch (_: ArithmeticException) { null } }
    // The heart icon grows by 8% for each multiplier step above 1, reaching a scale of 1.32 at 5x
    // and 1.72 at 10x, and animates between these values.
    val scale by animateFloatAsState(1f + (multiplier - 1) * 0.08f)

    val receivingAddress = remember(deck.id) { mutableStateOf<String?>(null) }
    val receivingLookupError = remember(deck.id) { mutableStateOf<String?>(null) }
    // The lookup restarts when `deck.id` changes. A null address and a thrown lookup each set a
    // different error text, and both leave Send disabled.
    LaunchedEffect(deck.id) {
        try {
            receivingAddress.value = gateway.receivingAddress(deck.id)
            if (receivingAddress.value == null) {
                receivingLookupError.value =
                    "The owner has not registered a verified receiving wallet for this deck yet."
            }
        } catch (error: CancellationException) {
            // The CancellationException is rethrown so that cancelling this effect, for example
            // when the deck changes or the dialog leaves composition, is not reported as a
            // connection error.
            throw error
        } catch (_: Exception) {
            receivingLookupError.value =
                "Could not verify the receiving wallet. Check your connection and reopen support."
        }
    }
    // Tapping outside the dialog or pressing back is ignored while a wallet request or
    // reconciliation is running.
    val cancelDialog = {
        if (!busy) onDismiss()
    }

    AlertDialog(
        onDismissRequest = cancelDialog,
        title = { Text("Support ${deck.name}") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("SOLANA DEVNET · TEST FUNDS", color = MaterialTheme.colors.primary)
                Text("One payment supports this whole pitch deck. Your wallet asks for approval before sending.")
                Box(Modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Default.Favorite,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp).graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                        },
                        tint = MaterialTheme.colors.secondary
                    )
                }
                OutlinedTextField(
                    value = rawAmount,
                    onValueChange = {
                        rawAmount = it
                        message = null
                    },
                    label = { Text("Amount in SOL") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    isError = base == null,
                    enabled = !busy && !oneShotLocked
                )
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                    listOf(1, 2, 5, 10).forEach { value ->
                        TextButton(
                            onClick = { multiplier = value },
                            enabled = !busy && !oneShotLocked
                        ) {
                            Text(
                                "${value}x",
                                fontWeight = if (multiplier == value) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
                Text("Total: ${total?.let { solAmount(it) } ?: "—"} test SOL + network fee")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = rememberDefault, onCheckedChange = { rememberDefault = it }, enabled = !busy)
                    Text("Remember my default amount")
                }
                // Decks whose id starts with "IMPORT-" label the address as a verified receiving
                // wallet, and all other decks label it as a sample recipient.
                Text(
                    text = if (deck.id.startsWith("IMPORT-")) {
                        "Verified receiving wallet:\n${receivingAddress.value ?: "Checking…"}"
                    } else {
                        "Sample founder recipient:\n${receivingAddress.value ?: "Checking…"}"
                    },
                    style = MaterialTheme.typography.caption
                )
                receivingLookupError.value?.let { Text(it) }
                if (confirmedSupport != null) {
                    Text(
                        "Confirmed: ${solAmount(confirmedSupport.amountAtomic)} test SOL. " +
                            "Your backing is recorded."
                    )
                }
                if (paymentStatus is SupportPaymentStatus.Unresolved) {
                    Text(
                        "This payment attempt has finished or is no longer pending. No additional payment will be sent from this dialog."
                    )
                }
                message?.let { Text(it) }
                // `pending` holds every pending payment, not just this deck's, so any pending
                // entry shows this notice.
                if (pending.isNotEmpty()) Text("A payment is awaiting confirmation. Check it before sending another.")
                if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            if (pending.isNotEmpty()) {
                TextButton(onClick = {
                    busy = true
                    message = "Confirming prior transaction…"
                    scope.launch {
                        try {
                            pending.firstOrNull { it.pitchId == deck.id }?.let {
                                session = session.copy(signature = it.signature)
                            }
                            // A confirmation amount appears only when `reconcilePending` returns
                            // exactly one entry. An empty list or several entries both fall back
                            // to the "still awaiting" text.
                            message = gateway.reconcilePending().singleOrNull()?.let {
                                    "Confirmed: ${solAmount(it.amountAtomic)} test SOL."
                                } ?: "Still awaiting final confirmation."
                        } finally { busy = false }
                    }
                }, enabled = !busy) { Text("Check pending payment") }
            } else if (paymentStatus is SupportPaymentStatus.Ready) {
                TextButton(
                    enabled = !busy && total != null && receivingAddress.value != null,
                    onClick = {
                        val lamports = total ?: return@TextButton
                        val recipient = receivingAddress.value ?: return@TextButton
                        busy = true
                        session = session.copy(submissionStarted = true)
                        message = "Awaiting wallet approval…"
                        scope.launch {
                            try {
                                // `runCatching` turns a thrown send into a failed Result, and
                                // `mapCatching` turns a null signature into one as well. Both end
                                // in the `onFailure` branch with a message.
                                val signature = runCatching { gateway.sendSupport(deck.id, recipient, lamports) }
                                    .mapCatching {
                                        it ?: error("The wallet did not return a transaction proof.")
                                    }
                                // On success the signature is stored first and marked as awaiting
                                // confirmation. The default amount is saved only after the wallet
                                // returns a signature, never when the send fails.
                                signature.fold(
                                    onSuccess = {
                                        session = session.copy(
                                            signature = it,
                                            submissionStarted = false,
                                            awaitingUncertainConfirmation = true
                                        )
                                        if (rememberDefault) {
                                            preferences.edit().putString("default_sol", rawAmount).apply()
                                        }
                                        message = "Transaction submitted. Proof saved; confirming now…"
                                        // Reconcile the proof returned by the wallet.
                                        gateway.reconcilePendingProof(deck.id, it)
                                            .onSuccess { result ->
                                                message = when (result) {
                                                    is PaymentRecordResult.Recorded ->
                                                        "Confirmed: ${solAmount(result.record.amountAtomic)} test SOL. Your backing is recorded."
                                                    is PaymentRecordResult.Retained ->
                                                        "Still awaiting final confirmation. Check this payment again shortly."
                                                    is PaymentRecordResult.Rejected -> null
                                                }
                                            }
                                            .onFailure {
                                                // A failed reconciliation leaves the saved signature
                                                // in place, so the status can still resolve later
                                                // from the gateway's flows.
                                                message = it.message
                                            }
                                    },
                                    onFailure = { message = it.message ?: "Wallet approval failed." }
                                )
                            } finally { busy = false }
                        }
                    }
                ) { Text("Send") }
            }
        },
        dismissButton = {
            TextButton(
                enabled = !busy,
                onClick = onDismiss
            ) { Text(if (confirmed) "Close" else "Cancel") }
        }
    )
}
