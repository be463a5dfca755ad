// Stand-in for the Mobile Wallet Adapter client library and the wallet app behind it (not served by any
// registry): the wallet authorizes with, and signs by, one local Ed25519 key.
package com.solana.mobilewalletadapter.clientlib

import android.net.Uri
import androidx.activity.ComponentActivity
import com.solana.mobilewalletadapter.clientlib.protocol.MobileWalletAdapterClient
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID

class ActivityResultSender(val activity: ComponentActivity)

class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

class Blockchain(val fullName: String)

object Solana {
    val Devnet = Blockchain("solana:devnet")
}

sealed class TransactionResult<T> {
    class Success<T>(val payload: T) : TransactionResult<T>()
    class Failure<T>(val message: String, val e: Throwable) : TransactionResult<T>()
    class NoWalletFound<T>(val message: String) : TransactionResult<T>()
}

interface AdapterOperations {
    suspend fun signTransactions(transactions: Array<ByteArray>): MobileWalletAdapterClient.SignPayloadsResult
    suspend fun signMessagesDetached(messages: Array<ByteArray>, addresses: Array<ByteArray>): MobileWalletAdapterClient.SignMessagesResult
}

/** The wallet app: one Ed25519 key, the auth tokens it has issued, and whether it is installed. */
object LocalWallet {
    private val keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    /** The raw 32-byte key: the tail of its X.509 encoding. */
    val publicKey: ByteArray = keys.public.encoded.let { it.copyOfRange(it.size - 32, it.size) }
    var installed = true
    internal val tokens = mutableSetOf<String>()

    fun sign(message: ByteArray): ByteArray = Signature.getInstance("Ed25519").run {
        initSign(keys.private)
        update(message)
        sign()
    }

    /** Signs the slot of this key in a legacy transaction (signature count below 128). */
    fun signTransaction(transaction: ByteArray): ByteArray {
        val count = transaction[0].toInt()
        require(count in 1..127) { "Unsupported transaction" }
        val message = transaction.copyOfRange(1 + 64 * count, transaction.size)
        val keyStart = 4 // header (3 bytes) and a one-byte key count
        val index = (0 until count).firstOrNull {
            message.copyOfRange(keyStart + 32 * it, keyStart + 32 * it + 32).contentEquals(publicKey)
        } ?: throw IllegalArgumentException("This wallet is not a signer of the transaction")
        return transaction.copyOf().also { sign(message).copyInto(it, 1 + 64 * index) }
    }
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    var blockchain: Blockchain = Solana.Devnet
    var authToken: String? = null

    suspend fun <T> transact(
        sender: ActivityResultSender,
        block: suspend AdapterOperations.(MobileWalletAdapterClient.AuthorizationResult) -> T,
    ): TransactionResult<T> {
        if (!LocalWallet.installed) return TransactionResult.NoWalletFound("No wallet found")
        val token = authToken?.takeIf { it in LocalWallet.tokens } ?: UUID.randomUUID().toString().also { LocalWallet.tokens += it }
        authToken = token
        val authorization = MobileWalletAdapterClient.AuthorizationResult(
            token,
            arrayOf(MobileWalletAdapterClient.AuthorizedAccount(LocalWallet.publicKey)),
        )
        val operations = object : AdapterOperations {
            override suspend fun signTransactions(transactions: Array<ByteArray>) =
                MobileWalletAdapterClient.SignPayloadsResult(transactions.map(LocalWallet::signTransaction).toTypedArray())

            override suspend fun signMessagesDetached(messages: Array<ByteArray>, addresses: Array<ByteArray>): MobileWalletAdapterClient.SignMessagesResult {
                require(addresses.all { it.contentEquals(LocalWallet.publicKey) }) { "Unknown account" }
                return MobileWalletAdapterClient.SignMessagesResult(
                    messages.map {
                        MobileWalletAdapterClient.SignedMessage(it, arrayOf(LocalWallet.sign(it)), arrayOf(LocalWallet.publicKey))
                    }.toTypedArray(),
                )
            }
        }
        return try {
            TransactionResult.Success(operations.block(authorization))
        } catch (error: kotlinx.coroutines.CancellationException) {
            throw error
        } catch (error: Exception) {
            TransactionResult.Failure(error.message ?: "Wallet request failed", error)
        }
    }

    suspend fun disconnect(sender: ActivityResultSender): TransactionResult<Unit> {
        if (!LocalWallet.installed) return TransactionResult.NoWalletFound("No wallet found")
        authToken?.let { LocalWallet.tokens -= it }
        authToken = null
        return TransactionResult.Success(Unit)
    }
}
