/*
 * Deletes the server account first and clears local data only after the server confirms. request
 * sends an authenticated DELETE for a validated profile id. It refuses redirects, requires status
 * 200, and reads at most 4096 bytes of JSON. complete runs caller-supplied remote and local steps
 * in that order.
 */
package com.zennorex.home_ui.pitch

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONObject

object AccountDeletion {
    fun complete(id: String, deleteRemote: () -> JSONObject, clearLocal: () -> Unit) {
        // opt compares with ==, so version must parse as the integer 1 and deleted as boolean
        // true. For example, a "1" string or a different id fails, and the account is kept
        // locally.
        val response = deleteRemote(); require(response.opt("version") == 1 && response.opt("deleted") == true && response.opt("id") == id) {
            "Account deletion was not confirmed. Your account is still saved on this phone. Try again."
        }
        // This is reached only after the confirmation passes. If deleteRemote throws, local data
        // stays untouched.
        clearLocal()
    }

    fun request(credential: ProfileCredential): JSONObject {
        require(ProfileProtocol.validId(credential.id)); val url = URI("https://backend.example/v1/profiles/${credential.id}"); val connection = url.toURL().openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "DELETE"; connection.instanceFollowRedirects = false; connection.connectTimeout = 15_000; connection.readTimeout = 15_000; connection.setRequestProperty("Authorization", "Bearer ${credential.token}"); connection.setRequestProperty("Accept", "application/json")
            // Any status other than 200, including 204, throws before the body is read.
            if (connection.responseCode != 200) throw IllegalStateException("Could not delete your server account. Nothing on this phone was removed. Check your connection and retry."); val bytes = connection.inputStream.use { input -> val out = ByteArrayOutputStream(); val buffer = ByteArray(1024); while (true) { val read = input.read(buffer); if (read < 0) break; require(out.size() + read <= 4096) { "Invalid deletion response. Retry safely." }; out.write(buffer, 0, read) }; out.toByteArray() }
            return JSONObject(String(bytes))
        } finally { connection.disconnect() }
    }
}
