/*
 * Builds a devnet transfer from the authorized wallet to a recipient and has the wallet sign it.
 * It then saves the transfer as a pending record and returns that record together with the signed
 * bytes.
 */
package com.zennorex.home_ui.pitch

import com.solana.mobilewalletadapter.clientlib.AdapterOperations
import com.solana.mobilewalletadapter.clientlib.protocol.MobileWalletAdapterClient

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun AdapterOperations.signedPayment(
    gateway: SolanaDevnetGateway,
    recipient: String,
    lamports: Long,
    pitchId: String,
    authorization: MobileWalletAdapterClient.AuthorizationResult
): Pair<PendingSolanaSupport, ByteArray> {
    val payer = SolanaSupportWire.base58(authorization.accounts.first().publicKey)
    gateway.mutableConnectedWallet.value = payer
    // The blockhash and its lastValidBlockHeight come from the same confirmed response, so the
    // stored expiry matches the signed transaction.
    val block = gateway.rpc("getLatestBlockhash", JSONArray().put(JSONObject().put("commitment", "confirmed")))
    val blockhash = block.getJSONObject("value")
    val unsigned = SolanaSupportWire.unsignedTransaction(payer, recipient, lamports, blockhash.getString("blockhash"), pitchId)
    // single() throws unless exactly one signed payload comes back.
    val signed = signTransactions(arrayOf(unsigned)).signedPayloads.single()
    val signature = SolanaSupportWire.signatureOfSigned(unsigned, signed)
    val payment = PendingSolanaSupport(pitchId, recipient, lamports, signature, payer, blockhash.getLong("lastValidBlockHeight"))
    gateway.save(listOf(payment), gateway.mutableRecords.value)
    return payment to signed
}
