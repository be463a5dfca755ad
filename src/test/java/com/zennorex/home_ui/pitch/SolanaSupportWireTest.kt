package com.zennorex.home_ui.pitch

import com.solana.mobilewalletadapter.clientlib.LocalWallet
import com.zennorex.stubs.DevnetRpcStub
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SolanaSupportWireTest {
    private val rpc = DevnetRpcStub()
    private val payer = SolanaSupportWire.base58(LocalWallet.publicKey)
    private val recipient = devnetPitchRecipients.getValue("EVT-001")

    /** Signs and sends a support payment of [lamports] to EVT-001 through the RPC stand-in. */
    private fun pay(lamports: Long): Pair<String, JSONObject> {
        val blockhash = (rpc.call("getLatestBlockhash", JSONArray()) as JSONObject).getJSONObject("value").getString("blockhash")
        val unsigned = SolanaSupportWire.unsignedTransaction(payer, recipient, lamports, blockhash, "EVT-001")
        val signed = LocalWallet.signTransaction(unsigned)
        // The signature is taken from the unsigned and signed forms, so it can be compared with
        // what sendTransaction returns.
        val signature = SolanaSupportWire.signatureOfSigned(unsigned, signed)
        assertEquals(signature, rpc.call("sendTransaction", JSONArray().put(java.util.Base64.getEncoder().encodeToString(signed))))
        return signature to rpc.call("getTransaction", JSONArray().put(signature)) as JSONObject
    }

    private fun pending(signature: String, lamports: Long) = PendingSolanaSupport("EVT-001", recipient, lamports, signature, payer, 0)

    @Test
    fun transactionsThatDoNotMatchTheirPaymentAreRefused() {
        val (signature, transaction) = pay(10_000_000)
        // A payment verifies only against a pending entry with the same signature and amount, and
        // the result keeps that amount.
        assertEquals(10_000_000L, SolanaSupportWire.verifyTransaction(transaction, pending(signature, 10_000_000)).amountAtomic)
        // Wrong amount.
        assertThrows(IllegalArgumentException::class.java) { SolanaSupportWire.verifyTransaction(transaction, pending(signature, 20_000_000)) }
        // Extra instruction.
        val extra = JSONObject(transaction.toString())
        extra.getJSONObject("transaction").getJSONObject("message").getJSONArray("instructions")
            .put(JSONObject().put("programIdIndex", 3).put("accounts", JSONArray().put(0)).put("data", "2"))
        assertThrows(IllegalArgumentException::class.java) { SolanaSupportWire.verifyTransaction(extra, pending(signature, 10_000_000)) }
        // The check used for shared devnet support refuses the extra instruction too.
        assertThrows(IllegalArgumentException::class.java) { verifiedSharedDevnetSupport("EVT-001", signature, transaction.getLong("slot"), extra) }
        // A signature that is not the payer's over this message.
        val forged = SolanaSupportWire.base58(LocalWallet.sign("another message".toByteArray()))
        val bad = JSONObject(transaction.toString())
        bad.getJSONObject("transaction").put("signatures", JSONArray().put(forged))
        // The pending entry uses the forged signature, so only the failed signature check can
        // cause the refusal.
        assertThrows(IllegalArgumentException::class.java) { SolanaSupportWire.verifyTransaction(bad, pending(forged, 10_000_000)) }
        // The RPC stand-in refuses a transaction whose signature does not verify.
        val blockhash = (rpc.call("getLatestBlockhash", JSONArray()) as JSONObject).getJSONObject("value").getString("blockhash")
        // The payment is signed correctly, and then its last byte is overwritten, so the signed
        // bytes no longer match the signature.
        val tampered = LocalWallet.signTransaction(SolanaSupportWire.unsignedTransaction(payer, recipient, 1_000, blockhash, "EVT-001"))
            .also { it[it.size - 1] = '2'.code.toByte() }
        assertThrows(IllegalArgumentException::class.java) {
            rpc.call("sendTransaction", JSONArray().put(java.util.Base64.getEncoder().encodeToString(tampered)))
        }
    }

    @Test
    fun bindingWhoseSignatureDoesNotVerifyIsRefused() {
        // 64 hex characters, the length of a SHA-256 hash.
        val hash = "ab".repeat(32)
        val wallet = payer
        // The binding signs the message built from the hash and the wallet, so it holds only for
        // that pair.
        val signed = WalletBinding(sha256 = hash, wallet = wallet, signature = SolanaSupportWire.base58(LocalWallet.sign(WalletBindingProof.message(hash, wallet))))
        WalletBindingProof.verify(signed, hash)
        // The same binding checked against another hash fails.
        assertThrows(IllegalArgumentException::class.java) { WalletBindingProof.verify(signed, "cd".repeat(32)) }
        val other = signed.copy(signature = SolanaSupportWire.base58(LocalWallet.sign(WalletBindingProof.message("cd".repeat(32), wallet))))
        // A signature made for another hash fails against the hash the binding names.
        assertThrows(IllegalArgumentException::class.java) { WalletBindingProof.verify(other, hash) }
    }
}
