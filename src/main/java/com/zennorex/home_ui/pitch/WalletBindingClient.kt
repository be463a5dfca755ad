/*
 * Reads and registers the wallet bound to a deck through a registry whose base URL is validated at
 * construction. load issues a GET and register a token-authorized POST, and both go through
 * request. request caps the response size, accepts only the exact five-field JSON shape and
 * rebuilds a WalletBinding. It then verifies that binding against the requested hash with
 * WalletBindingProof before returning it. load maps a 404 to null, while register also requires
 * the registry to echo back exactly the binding it sent.
 */
package com.zennorex.home_ui.pitch

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import org.json.JSONObject

class WalletBindingClient(baseUrl: String) {
    // Only the trusted registry origin is accepted: https, default port, no path, credentials, query or fragment.
    private val origin = baseUrl.trimEnd('/').also {
        val uri = URI(it)
        require(uri.scheme == "https" &&
            uri.host == "registry.example" &&
            uri.port == -1 && uri.rawUserInfo == null && uri.rawQuery == null &&
            uri.rawFragment == null && uri.rawPath.isNullOrEmpty()
        ) { "Untrusted wallet registry" }
    }

    /**
     * Passing no binding makes request send a GET; null means the deck has no wallet yet.
     */
    fun load(hash: String): WalletBinding? = request(hash, null, null)

    fun register(binding: WalletBinding, token: String): WalletBinding {
        // The proof is checked locally before the token is sent anywhere.
        WalletBindingProof.verify(binding, binding.sha256)
        // The token must be at least 32 printable non-space ASCII characters, so it cannot add
        // spaces or control characters to the Authorization header.
        require(token.length >= 32 && token.all { it in '!'..'~' }) {
            "Register your profile before setting a receiving wallet"
        }
        // request returns null only for a 404 on a GET, so with a binding supplied this never
        // fails.
        val saved = checkNotNull(request(binding.sha256, binding, token))
        // Data class equality compares all five fields, so any changed value is rejected.
        require(saved == binding) { "Registry returned a different wallet proof" }
        return saved
    }

    private fun request(hash: String, binding: WalletBinding?, token: String?): WalletBinding? {
        WalletBindingProof.requireHash(hash)
        val connection = (URL("$origin/v1/decks/$hash/wallet")
            .openConnection() as HttpURLConnection)
        try {
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 15000
            connection.readTimeout = 20000
            connection.setRequestProperty("Accept", "application/json")
            if (binding != null) {
                connection.requestMethod = "POST"
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                val body = JSONObject()
                    .put("version", binding.version)
                    .put("sha256", binding.sha256)
                    .put("network", binding.network)
                    .put("wallet", binding.wallet)
                    .put("signature", binding.signature)
                    .toString()
                val bytes = body.toByteArray(Charsets.UTF_8)
                // Fixed-length mode sends a Content-Length of exactly the UTF-8 byte count.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val status = connection.responseCode
            // A 404 on a POST is not treated as absent; it falls through and fails the next check.
            if (status == HttpURLConnection.HTTP_NOT_FOUND && binding == null) return null
            check(status in 200..299) { "Wallet registry unavailable ($status)" }
            // An unknown length reports -1 and passes here, which is why the read loop enforces
            // the limit again.
            require(connection.contentLengthLong <= MAX_RESPONSE) {
                "Wallet registry response is too large"
            }
            val body = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var total = 0
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    total += count
                    // The total is checked after each read, so exactly 8192 bytes is accepted and
                    // 8193 is rejected.
                    require(total <= MAX_RESPONSE) { "Wallet registry response is too large" }
                    output.write(buffer, 0, count)
                }
                output.toByteArray()
            }
            val json = JSONObject(String(body, Charsets.UTF_8))
            val fields = setOf("version", "sha256", "network", "wallet", "signature")
            require(json.keys().asSequence().toSet() == fields) {
                "Unexpected wallet proof fields"
            }
            // The type test rejects "1" or 1.0, which getInt alone would coerce to 1.
            require(json.get("version") is Int && json.getInt("version") == 1) {
                "Unsupported wallet proof version"
            }
            fields.filterNot { it == "version" }.forEach {
                // getString would turn numbers into text, so each field must already be a JSON
                // string.
                require(json.get(it) is String) { "Invalid wallet proof field" }
            }
            val receipt = WalletBinding(
                json.getInt("version"), json.getString("sha256"), json.getString("network"),
                json.getString("wallet"), json.getString("signature")
            )
            // The proof is checked against the hash that was requested, not the sha256 the
            // response claims.
            WalletBindingProof.verify(receipt, hash)
            return receipt
        } finally {
            connection.disconnect()
        }
    }

    private companion object { const val MAX_RESPONSE = 8192 }
}
