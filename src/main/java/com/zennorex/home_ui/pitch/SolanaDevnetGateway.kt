/*
 * Runs devnet SOL support payments for pitches through a Mobile Wallet Adapter wallet and a
 * JSON-RPC endpoint, and keeps a local ledger of pending and confirmed payments in shared
 * preferences. Every public operation that touches the wallet or the ledger runs under one mutex
 * that all instances share. A payment is signed by the wallet, kept as a pending entry, sent with
 * sendTransaction, and then settled by reconciliation. Reconciliation asks the RPC for signature
 * status, transaction data and block height, and either turns a pending entry into a confirmed
 * record or drops it. load reads the ledger into the state flows, and save writes it back before
 * the flows change.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.activity.ComponentActivity
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.Solana
import com.solana.mobilewalletadapter.clientlib.TransactionResult
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SolanaDevnetGateway(activity: ComponentActivity) {
    private val context = activity.applicationContext
    private val sender = ActivityResultSender(activity)
    /**
     * The adapter is pinned to Solana devnet, so wallets sign and authorize against that cluster
     * only.
     */
    private val adapter = MobileWalletAdapter(
        ConnectionIdentity(
            Uri.parse("https://app.example"),
            Uri.EMPTY,
            "PitchSwipe · Devnet test SOL",
        ),
    ).also {
        it.blockchain = Solana.Devnet
    }
    /**
     * The whole ledger lives as one JSON string under the "ledger" key in this private preferences
     * file.
     */
    private val preferences = activity.applicationContext.getSharedPreferences(
        "pitchswipe_solana_devnet_v1",
        Context.MODE_PRIVATE,
    )
    /**
     * Internal so that code in the same module can read or set the confirmed records directly,
     * outside save.
     */
    internal val mutableRecords = MutableStateFlow(emptyList<ConfirmedSupport>())
    private val mutablePending = MutableStateFlow(emptyList<PendingSolanaSupport>())
    internal val mutableConnectedWallet = MutableStateFlow<String?>(null)
    /**
     * When set, support, reconcilePending and reconcilePendingProof refuse to run, so an
     * unreadable ledger cannot lead to a second submission of a payment already reserved.
     */
    private var ledgerError: String? = null
    val records = mutableRecords.asStateFlow()
    val pending = mutablePending.asStateFlow()
    val connectedWallet = mutableConnectedWallet.asStateFlow()
    init {
        // A throw from either call, such as malformed JSON or a record that is not devnet SOL, is
        // caught below and blocks payments instead of crashing construction.
        try {
            resetPaymentActivityOnce(preferences)
            load()
        } catch (_: Throwable) {
            ledgerError = "Payment history could not be read. Payments are blocked to avoid duplicate submission."
        }
    }

    /**
     * The wallet session returns the address from connectedWalletAddress; only a successful
     * session publishes it to connectedWallet, and every other outcome throws with a user-facing
     * message.
     */
    suspend fun connectWallet(): String = lock.withLock {
        when (val result = adapter.transact(sender) { authResult -> connectedWalletAddress(authResult) }) {
            is TransactionResult.Success -> result.payload.also { wallet ->
                mutableConnectedWallet.value = wallet
            }
            is TransactionResult.NoWalletFound -> error(
                "No compatible wallet found. Install a Solana wallet that supports Mobile Wallet Adapter, then return and try again.",
            )
            is TransactionResult.Failure -> error("Wallet connection was not approved or could not finish. Try again. ${result.message}")
        }
    }

    /**
     * Delegates to the package-level receivingAddress on the IO dispatcher, since that lookup may
     * block.
     */
    suspend fun receivingAddress(pitchId: String): String? = withContext(Dispatchers.IO) {
        receivingAddress(context, pitchId)
    }

    /**
     * Runs signReceivingWallet inside a wallet session and returns its WalletBinding, or throws
     * when no wallet is found or the session fails.
     */
    suspend fun signReceivingWallet(hash: String): WalletBinding = lock.withLock {
        when (val result = adapter.transact(sender) { authResult ->
            signReceivingWallet(this@SolanaDevnetGateway, hash, authResult)
        }) {
            is TransactionResult.Success -> result.payload
            is TransactionResult.NoWalletFound -> error("Install a compatible Solana wallet to verify your receiving address.")
            is TransactionResult.Failure -> error(result.message)
        }
    }

    suspend fun support(pitchId: String, recipient: String, lamports: Long): SolanaSupportResult = lock.withLock {
        try {
            // The ledger is reloaded from preferences on each attempt, so the checks below see
            // what is on disk.
            ledgerError?.let { return@withLock SolanaSupportResult.Failed(it) }
            load()
            confirmedSupportForPitch(pitchId, records.value)?.let { return@withLock SolanaSupportResult.Confirmed(it) }
            // These require checks throw IllegalArgumentException, which the outer catch turns
            // into Failed with the message. For example, lamports = 0 yields Failed("Enter a
            // positive amount of test SOL") unless a pending payment exists, in which case Pending
            // is returned instead.
            require(receivingAddress(pitchId) == recipient) { "The receiving wallet could not be verified. Close and reopen support." }
            require(lamports > 0) { "Enter a positive amount of test SOL" }
            // Reconciling before the second check lets a payment that landed since the last pass
            // count as the existing support for this pitch, rather than starting a new one.
            reconcileUnlocked()
            confirmedSupportForPitch(pitchId, records.value)?.let { return@withLock SolanaSupportResult.Confirmed(it) }
            // Only one payment may be in flight at a time.
            pending.value.firstOrNull()?.let {
                return@withLock SolanaSupportResult.Pending(it.signature)
            }
            // The session payload is a pair of the pending payment and the signed transaction
            // bytes to send.
            val (payment, signedPayload) = when (val result = adapter.transact(sender) { authResult ->
                // The reservation is stored before submission so it can be reconciled later.
                signedPayment(this@SolanaDevnetGateway, recipient, lamports, pitchId, authResult)
            }) {
                is TransactionResult.Success -> result.payload
                is TransactionResult.NoWalletFound -> return@withLock SolanaSupportResult.Failed(
                    "No compatible Solana wallet is installed. Install a Mobile Wallet Adapter wallet and select devnet.",
                )
                is TransactionResult.Failure -> return@withLock pending.value.firstOrNull()?.let {
                    // A failed wallet session can still leave a pending payment behind, and that
                    // payment is reported instead of a plain failure.
                    SolanaSupportResult.Pending(it.signature)
                } ?: SolanaSupportResult.Failed(result.message)
            }
            try {
                // Preflight simulation runs at confirmed commitment, so a transaction that would
                // fail is rejected before broadcast.
                val response = rpcValue(
                    "sendTransaction",
                    JSONArray()
                        .put(Base64.encodeToString(signedPayload, Base64.NO_WRAP))
                        .put(
                            JSONObject()
                                .put("encoding", "base64")
                                .put("preflightCommitment", "confirmed")
                                .put("skipPreflight", false),
                        ),
                )
                // The signature returned by the node must match the one kept in the pending entry;
                // otherwise reconciliation would be tracking a different transaction.
                require(response == payment.signature) { "RPC returned an unexpected signature" }
                reconcileUnlocked()
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                // The signed reservation remains intentionally durable and recoverable below.
            }
            // The result is read from the ledger after reconciliation: Confirmed if a record has
            // this signature, Pending if the entry is still waiting, and Failed if reconciliation
            // dropped it.
            records.value.firstOrNull { it.transactionSignature == payment.signature }?.let {
                SolanaSupportResult.Confirmed(it)
            } ?: if (pending.value.any { it.signature == payment.signature }) {
                SolanaSupportResult.Pending(payment.signature)
            } else {
                SolanaSupportResult.Failed(
                    "The devnet transaction failed or expired. No support was counted.",
                )
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so the coroutine stops; any other error reports the first
            // pending payment if one exists.
            if (error is kotlinx.coroutines.CancellationException) throw error
            pending.value.firstOrNull()?.let { SolanaSupportResult.Pending(it.signature) }
                ?: SolanaSupportResult.Failed(error.message ?: "Devnet payment could not start")
        }
    }

    suspend fun disconnectWallet(): Unit = lock.withLock {
        try {
            // Both a missing wallet and a failed revoke throw, but only after the finally block
            // has cleared the local token and the published wallet.
            when (adapter.disconnect(sender)) {
                is TransactionResult.Success -> Unit
                is TransactionResult.NoWalletFound, is TransactionResult.Failure -> error(
                    "Disconnected from PitchSwipe. Wallet authorization could not be revoked; remove PitchSwipe in your wallet's connected apps if needed.",
                )
            }
        } finally {
            // The local authorization is dropped even when the wallet could not revoke it.
            adapter.authToken = null
            mutableConnectedWallet.value = null
        }
    }

    /**
     * Returns the records that this pass confirmed.
     */
    suspend fun reconcilePending(): List<ConfirmedSupport> {
        // Errors from load or a reconcile pass are swallowed, so callers get whatever was
        // confirmed before the failure.
        lock.withLock {
            if (ledgerError != null) return emptyList()
            val before = records.value
            try {
                load()
                reconcileUnlocked()
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
            }
            // List minus set removes every record already present before the pass. For example,
            // before [A] and after [A, B] gives [B].
            return records.value - before.toSet()
        }
    }

    /**
     * The signature of the support payment, pending or confirmed; a failed payment throws with its
     * message.
     */
    suspend fun sendSupport(pitchId: String, recipient: String, lamports: Long): String? =
        when (val result = support(pitchId, recipient, lamports)) {
            is SolanaSupportResult.Confirmed -> result.support.transactionSignature
            is SolanaSupportResult.Pending -> result.signature
            is SolanaSupportResult.Failed -> error(result.message)
        }

    /**
     * Reconciles pending payments, then says what became of the one with this signature.
     */
    suspend fun reconcilePendingProof(pitchId: String, signature: String): Result<PaymentRecordResult> = lock.withLock {
        // runCatching wraps both the ledger error and any failure from loading or reconciling into
        // a failed Result.
        runCatching {
            ledgerError?.let { error(it) }
            load()
            reconcileUnlocked()
            // Recorded only when both pitch and signature match; Retained while the payment is
            // still pending; Rejected once it has been dropped or was never known.
            records.value.firstOrNull { it.pitchId == pitchId && it.transactionSignature == signature }
                ?.let { PaymentRecordResult.Recorded(it) }
                ?: if (pending.value.any { it.signature == signature }) PaymentRecordResult.Retained else PaymentRecordResult.Rejected
        }
    }

    private suspend fun reconcileUnlocked() {
        // The loop works on a copy because save replaces pending.value on each settled payment
        // during the loop.
        pending.value.toList().forEach { payment ->
            val row = rpc(
                "getSignatureStatuses",
                JSONArray()
                    .put(JSONArray().put(payment.signature))
                    .put(JSONObject().put("searchTransactionHistory", true)),
            ).getJSONArray("value").optJSONObject(0)
            // A status of "processed", or any other value outside the list, leaves the entry
            // untouched until a later pass.
            val confirmed = row?.optString("confirmationStatus") in listOf("confirmed", "finalized")
            // A confirmed transaction with a non-null err landed but failed, so it is dropped
            // without a record.
            if (confirmed && row != null && row.has("err") && !row.isNull("err")) {
                save(pending.value.filterNot { it.signature == payment.signature }, records.value)
            } else if (confirmed) {
                // If the node does not yet return the transaction as an object, the entry stays
                // pending for the next pass.
                val transaction = rpcValue(
                    "getTransaction",
                    JSONArray()
                        .put(payment.signature)
                        .put(
                            JSONObject()
                                .put("commitment", "confirmed")
                                .put("encoding", "json")
                                .put("maxSupportedTransactionVersion", 0),
                        ),
                ) as? JSONObject ?: return@forEach
                val confirmedPayment = SolanaSupportWire.verifyTransaction(transaction, payment)
                val existing = records.value.firstOrNull {
                    it.transactionSignature == confirmedPayment.transactionSignature
                }
                // A second confirmation of the same signature must be equal to the saved one. A
                // conflict throws and ends the whole pass, leaving later entries unreconciled.
                require(existing == null || existing == confirmedPayment) { "Conflicting saved confirmation" }
                save(
                    pending.value.filterNot { it.signature == payment.signature },
                    if (existing == null) records.value + confirmedPayment else records.value,
                )
            } else if (row == null) {
                // A null row means the node has no status for the signature even with a history
                // search, so expiry is judged from the finalized block height.
                val finalizedHeight = (
                    rpcValue(
                        "getBlockHeight",
                        JSONArray().put(JSONObject().put("commitment", "finalized")),
                    ) as Number
                    ).toLong()
                // The check is strictly greater. With lastValidBlockHeight 1000, a finalized
                // height of 1000 keeps the entry and 1001 checks it for expiry.
                if (finalizedHeight > payment.lastValidBlockHeight) {
                    // Once the blockhash has expired, a transaction that is still unknown can no longer land.
                    val expired = rpcValue(
                        "getTransaction",
                        JSONArray()
                            .put(payment.signature)
                            .put(
                                JSONObject()
                                    .put("commitment", "confirmed")
                                    .put("encoding", "json")
                                    .put("maxSupportedTransactionVersion", 0),
                            ),
                    ).let { it == null || it == JSONObject.NULL }
                    if (expired) {
                        save(pending.value.filterNot { it.signature == payment.signature }, records.value)
                    }
                }
            }
        }
    }

    /**
     * Throws ClassCastException when the RPC result is not a JSON object.
     */
    internal suspend fun rpc(method: String, params: JSONArray): JSONObject = rpcValue(method, params) as JSONObject

    /**
     * The package-qualified name is needed because an unqualified call here would resolve to this
     * member and recurse.
     */
    private suspend fun rpcValue(method: String, params: JSONArray): Any? =
        com.zennorex.home_ui.pitch.rpcValue(method, params)

    private fun load() {
        val ledger = JSONObject(
            preferences.getString("ledger", """{"pending":[],"records":[]}""")!!,
        )
        val pendingArray = ledger.getJSONArray("pending")
        val records = ledger.getJSONArray("records")
        // A missing key or a wrong type in any entry throws JSONException, which fails the whole
        // load.
        mutablePending.value = (0 until pendingArray.length()).map {
            pendingArray.getJSONObject(it).let { entry ->
                PendingSolanaSupport(
                    entry.getString("pitchId"),
                    entry.getString("recipient"),
                    entry.getLong("lamports"),
                    entry.getString("signature"),
                    entry.getString("supporterWallet"),
                    entry.getLong("lastValidBlockHeight"),
                )
            }
        }
        mutableRecords.value = (0 until records.length()).map {
            records.getJSONObject(it).let { entry ->
                require(entry.getString("network") == "solana:devnet" && entry.getString("asset") == "SOL")
                ConfirmedSupport(
                    entry.getString("pitchId"),
                    entry.getString("signature"),
                    entry.getString("supporterWallet"),
                    "solana:devnet",
                    "SOL",
                    entry.getLong("lamports"),
                    entry.getLong("confirmedAt"),
                )
            }
        }
    }

    /**
     * Internal so that wallet-session helpers elsewhere in the module can store a pending
     * reservation through the same path.
     */
    internal fun save(
        pending: List<PendingSolanaSupport>,
        records: List<ConfirmedSupport>,
    ) {
        val pendingArray = JSONArray()
        pending.forEach {
            pendingArray.put(
                JSONObject()
                    .put("pitchId", it.pitchId)
                    .put("recipient", it.recipient)
                    .put("lamports", it.lamports)
                    .put("signature", it.signature)
                    .put("supporterWallet", it.supporterWallet)
                    .put("lastValidBlockHeight", it.lastValidBlockHeight),
            )
        }
        val array = JSONArray()
        records.forEach {
            array.put(
                JSONObject()
                    .put("pitchId", it.pitchId)
                    .put("signature", it.transactionSignature)
                    .put("supporterWallet", it.supporterWallet)
                    .put("network", it.network)
                    .put("asset", it.asset)
                    .put("lamports", it.amountAtomic)
                    .put("confirmedAt", it.confirmedAtEpochMillis),
            )
        }
        // commit writes synchronously and reports success, which is needed before any submission
        // can rely on the reservation being on disk.
        val persisted = preferences.edit()
            .putString("ledger", JSONObject().put("pending", pendingArray).put("records", array).toString())
            .commit()
        check(persisted) { "Could not persist payment history; submission stopped" }
        // The flows change only after a successful commit, so memory never shows a ledger state
        // that disk lacks.
        mutablePending.value = pending
        mutableRecords.value = records
    }

    private companion object {
        /**
         * The lock lives in the companion object, so every gateway instance, for example one per
         * recreated activity, serializes against the same ledger.
         */
        val lock = Mutex()
    }
}
