/*
 * Checks a fetched devnet transaction against a pitch before it counts as support.
 * verifiedSharedDevnetSupport checks the signature and slot, then the keys and header, then both
 * instructions, then the balances; any mismatch throws. exactChainLong and exactIndices turn each
 * number into a checked non-negative Long. Passing values go to
 * SolanaSupportWire.verifyTransaction, whose result is returned.
 */
package com.zennorex.home_ui.pitch

import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Accepts only a legacy transaction holding one system transfer from a single signer to the
 * pitch recipient followed by a memo, with balances matching the transfer, then verifies it.
 */
internal fun verifiedSharedDevnetSupport(
    pitchId: String,
    signature: String,
    expectedSlot: Long,
    transaction: JSONObject,
): ConfirmedSupport {
    // getValue throws if the pitch has no devnet recipient.
    val recipient = devnetPitchRecipients.getValue(pitchId)
    val signatureBytes = SolanaSupportWire.decode58(signature)
    require(signatureBytes.size == 64)
    require(signatureBytes.any { it != 0.toByte() })
    // Re-encoding must give back the same string, so other spellings of the same 64 bytes are
    // rejected.
    require(SolanaSupportWire.base58(signatureBytes) == signature)
    require(exactChainLong(transaction.get("slot")) == expectedSlot)
    require(transaction.opt("version") == null || transaction.opt("version") == "legacy")

    val message = transaction.getJSONObject("transaction").getJSONObject("message")
    val keys = message.getJSONArray("accountKeys")
    require(keys.length() == 4)
    val payer = keys.getString(0)
    SolanaSupportWire.publicKey(payer)
    require(payer != recipient)

    val header = message.getJSONObject("header")
    require(exactChainLong(header.get("numRequiredSignatures")) == 1L)
    require(exactChainLong(header.get("numReadonlySignedAccounts")) == 0L)
    // Index 2 is the transfer program and index 3 the memo program, the two read-only unsigned
    // keys.
    require(exactChainLong(header.get("numReadonlyUnsignedAccounts")) == 2L)
    val instructions = message.getJSONArray("instructions")
    require(instructions.length() == 2)
    val transfer = instructions.getJSONObject(0)
    require(exactChainLong(transfer.get("programIdIndex")) == 2L)
    require(exactIndices(transfer.getJSONArray("accounts")) == listOf(0L, 1L))
    val memo = instructions.getJSONObject(1)
    require(exactChainLong(memo.get("programIdIndex")) == 3L)
    require(exactIndices(memo.getJSONArray("accounts")) == listOf(0L))
    val data = SolanaSupportWire.decode58(transfer.getString("data"))
    // Twelve bytes: a little-endian Int instruction tag that must be 2, then a Long lamport
    // amount.
    require(data.size == 12)
    val encoded = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
    require(encoded.getInt() == 2)
    val lamports = encoded.getLong()
    require(lamports > 0L)

    val meta = transaction.getJSONObject("meta")
    val pre = exactIndices(meta.getJSONArray("preBalances"))
    val post = exactIndices(meta.getJSONArray("postBalances"))
    require(pre.size == 4 && post.size == 4)
    val fee = exactChainLong(meta.get("fee"))
    // Payer pre 1,000,000 with 500,000 lamports and fee 5,000 must end at 495,000; the exact
    // methods throw on overflow.
    require(Math.subtractExact(pre[0], post[0]) == Math.addExact(lamports, fee))
    require(pre[2] == post[2] && pre[3] == post[3])
    require((meta.optJSONArray("innerInstructions")?.length() ?: 0) == 0)
    require(exactChainLong(transaction.get("blockTime")) > 0L)
    val pending = PendingSolanaSupport(
        pitchId = pitchId,
        recipient = recipient,
        lamports = lamports,
        signature = signature,
        supporterWallet = payer,
        0L,
    )
    return SolanaSupportWire.verifyTransaction(transaction, pending)
}

internal fun exactChainLong(value: Any): Long {
    if (value !is Number) throw IllegalArgumentException("Expected an integer from Solana")
    // longValueExact throws on fractions or values outside Long; negatives fail require.
    return BigDecimal(value.toString()).longValueExact().also { require(it >= 0) }
}

/**
 * Used both for account indices and for balances.
 */
private fun exactIndices(values: JSONArray): List<Long> =
    (0 until values.length()).map { exactChainLong(values.get(it)) }
