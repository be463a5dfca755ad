// Stand-in for the Solana devnet JSON-RPC (https://api.devnet.solana.com): a ledger of balances and
// legacy transactions (System transfers and memos) that checks signatures, blockhashes and funds.
package com.zennorex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.zennorex.home_ui.pitch.SolanaSupportWire
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/** Every account first seen here holds [startingBalance] lamports, as if airdropped. */
class DevnetRpcStub(private val startingBalance: Long = 5_000_000_000L) : HttpHandler {
    private class Recorded(val signature: String, val slot: Long, val blockTime: Long, val keys: List<String>, val json: JSONObject)

    private val balances = mutableMapOf<String, Long>()
    private val transactions = mutableListOf<Recorded>()
    private val blockhashes = mutableMapOf<String, Long>()
    private var slot = 1L

    init { blockhash() }

    override fun handle(exchange: HttpExchange) {
        val bytes = answer(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The JSON-RPC response to one request body. */
    fun answer(body: String): String {
        val request = JSONObject(body)
        val response = JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"))
        try {
            response.put("result", call(request.getString("method"), request.optJSONArray("params") ?: JSONArray()) ?: JSONObject.NULL)
        } catch (error: Exception) {
            response.put("error", JSONObject().put("code", -32002).put("message", error.message ?: "failed"))
        }
        return response.toString()
    }

    fun balance(address: String): Long = synchronized(this) { balances.getOrPut(address) { startingBalance } }

    @Synchronized
    fun call(method: String, params: JSONArray): Any? = when (method) {
        "getLatestBlockhash" -> JSONObject().put("context", JSONObject().put("slot", slot))
            .put("value", JSONObject().put("blockhash", blockhash()).put("lastValidBlockHeight", slot + 150))
        "getBlockHeight" -> slot
        "getFirstAvailableBlock" -> 0
        "sendTransaction" -> send(java.util.Base64.getDecoder().decode(params.getString(0)))
        "getSignatureStatuses" -> JSONObject().put("context", JSONObject().put("slot", slot)).put("value", JSONArray().apply {
            val signatures = params.getJSONArray(0)
            for (i in 0 until signatures.length()) {
                put(find(signatures.getString(i))?.let {
                    JSONObject().put("slot", it.slot).put("confirmations", JSONObject.NULL).put("err", JSONObject.NULL)
                        .put("confirmationStatus", "finalized")
                } ?: JSONObject.NULL)
            }
        })
        "getTransaction" -> find(params.getString(0))?.let { JSONObject(it.json.toString()) }
        "getSignaturesForAddress" -> {
            val options = params.optJSONObject(1) ?: JSONObject()
            var list = transactions.filter { params.getString(0) in it.keys }.reversed()
            options.optString("before").takeIf { it.isNotEmpty() }?.let { before -> list = list.dropWhile { it.signature != before }.drop(1) }
            options.optString("until").takeIf { it.isNotEmpty() }?.let { until -> list = list.takeWhile { it.signature != until } }
            JSONArray(list.take(options.optInt("limit", 1000)).map {
                JSONObject().put("signature", it.signature).put("slot", it.slot).put("err", JSONObject.NULL)
                    .put("memo", JSONObject.NULL).put("blockTime", it.blockTime).put("confirmationStatus", "finalized")
            })
        }
        else -> throw IllegalArgumentException("Method not found: $method")
    }

    private fun find(signature: String) = transactions.firstOrNull { it.signature == signature }

    private fun blockhash(): String = SolanaSupportWire.base58(MessageDigest.getInstance("SHA-256").digest("slot $slot".toByteArray()))
        .also { blockhashes[it] = slot }

    private fun send(bytes: ByteArray): String {
        val input = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val signatures = List(shortVec(input)) { ByteArray(64).also(input::get) }
        val message = bytes.copyOfRange(input.position(), bytes.size)
        val header = IntArray(3) { input.get().toInt() and 0xff }
        val keys = List(shortVec(input)) { SolanaSupportWire.base58(ByteArray(32).also(input::get)) }
        val recentBlockhash = SolanaSupportWire.base58(ByteArray(32).also(input::get))
        val instructions = List(shortVec(input)) {
            Triple(input.get().toInt() and 0xff, List(shortVec(input)) { input.get().toInt() and 0xff }, ByteArray(shortVec(input)).also(input::get))
        }
        require(!input.hasRemaining() && header[0] == signatures.size && signatures.isNotEmpty()) { "invalid transaction: malformed" }
        val signature = SolanaSupportWire.base58(signatures[0])
        require(find(signature) == null) { "Transaction already processed" }
        signatures.forEachIndexed { i, value ->
            require(SolanaSupportWire.verifySignature(SolanaSupportWire.publicKey(keys[i]), message, value)) {
                "Transaction signature verification failure"
            }
        }
        require((blockhashes[recentBlockhash] ?: -1000L) + 150 >= slot) { "Blockhash not found" }
        val fee = 5_000L * signatures.size
        val pre = keys.map(::balance)
        val post = pre.toMutableList()
        post[0] -= fee
        val writableSigned = header[0] - header[1]
        val writableUnsigned = keys.size - header[2]
        instructions.forEach { (program, accounts, data) ->
            when (keys[program]) {
                SolanaSupportWire.SYSTEM_PROGRAM -> {
                    val decoded = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
                    require(data.size == 12 && decoded.getInt() == 2 && accounts.size == 2) { "Unsupported system instruction" }
                    val (from, to) = accounts
                    require(from < writableSigned && (to < writableSigned || to in header[0] until writableUnsigned)) {
                        "Transfer accounts must be writable and the sender must sign"
                    }
                    val lamports = decoded.getLong()
                    post[from] -= lamports
                    post[to] += lamports
                }
                SolanaSupportWire.MEMO_PROGRAM -> Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data))
                else -> throw IllegalArgumentException("Unsupported program ${keys[program]}")
            }
        }
        require(post.all { it >= 0 }) { "Transaction simulation failed: insufficient lamports" }
        slot += 1
        blockhash()
        keys.indices.forEach { balances[keys[it]] = post[it] }
        val blockTime = System.currentTimeMillis() / 1000
        val json = JSONObject()
            .put("slot", slot)
            .put("blockTime", blockTime)
            .put("version", "legacy")
            .put("meta", JSONObject().put("err", JSONObject.NULL).put("fee", fee).put("preBalances", JSONArray(pre))
                .put("postBalances", JSONArray(post)).put("innerInstructions", JSONArray()).put("logMessages", JSONArray()))
            .put("transaction", JSONObject()
                .put("signatures", JSONArray(signatures.map(SolanaSupportWire::base58)))
                .put("message", JSONObject()
                    .put("header", JSONObject().put("numRequiredSignatures", header[0])
                        .put("numReadonlySignedAccounts", header[1]).put("numReadonlyUnsignedAccounts", header[2]))
                    .put("accountKeys", JSONArray(keys))
                    .put("recentBlockhash", recentBlockhash)
                    .put("instructions", JSONArray(instructions.map { (program, accounts, data) ->
                        JSONObject().put("programIdIndex", program).put("accounts", JSONArray(accounts))
                            .put("data", SolanaSupportWire.base58(data)).put("stackHeight", JSONObject.NULL)
                    }))))
        transactions += Recorded(signature, slot, blockTime, keys, json)
        return signature
    }

    private fun shortVec(input: ByteBuffer): Int {
        var value = 0
        var shift = 0
        while (true) {
            val byte = input.get().toInt() and 0xff
            value = value or ((byte and 0x7f) shl shift)
            if (byte < 0x80) return value
            shift += 7
        }
    }
}
