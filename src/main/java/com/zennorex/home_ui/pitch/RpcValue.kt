/*
 * Sends one JSON-RPC 2.0 call to the Solana devnet endpoint over HTTP and returns the raw result
 * member of the reply.
 */
package com.zennorex.home_ui.pitch

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun rpcValue(method: String, params: JSONArray): Any? = withContext(Dispatchers.IO) {
    val connection = URL("https://api.devnet.solana.com").openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.connectTimeout = 15_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        val payload = JSONObject()
            .put("jsonrpc", "2.0")
            .put("id", 1)
            .put("method", method)
            .put("params", params)
            .toString()
            .toByteArray(Charsets.UTF_8)
        connection.outputStream.use { it.write(payload) }
        // A status outside 2xx throws IllegalStateException before the body is read, so error
        // bodies are never parsed.
        check(connection.responseCode in 200..299) { "Devnet RPC unavailable (${connection.responseCode})" }
        val body = connection.inputStream.bufferedReader().use { it.readText() }
        val response = JSONObject(body)
        // RPC errors arrive with HTTP success, so they are checked here, using the error message
        // or a generic fallback.
        if (response.has("error")) throw IllegalArgumentException("Devnet RPC: ${response.optJSONObject("error")?.optString("message") ?: "request failed"}")
        // A missing result throws, and otherwise any JSON type comes back for the caller to cast.
        response.get("result")
    } finally {
        connection.disconnect()
    }
}
