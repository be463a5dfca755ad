/*
 * Backs up the locally stored pitch contacts to a remote profile endpoint over HTTP and merges the
 * server's copy back into the local store. A sync first checks that a registration and a matching
 * credential exist. It then sends any pending deletions as a DELETE and checks the server's reply.
 * Next it uploads every local contact with a PUT and checks that each one comes back in the
 * response. Finally it merges the remote list into ContactsStore. A single shared lock runs the
 * syncs of all instances one at a time, and the generation read at the start ties the deletion,
 * the merge and the final check together.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

class ContactsSyncClient {
    /**
     * Failures surface as IllegalStateException from error or check, or as
     * IllegalArgumentException from require, so callers must catch both.
     */
    fun sync(context: Context) = synchronized(syncLock) {
        val registration = RegistrationStore(context)
        val profile = registration.load() ?: error("Register before syncing contacts.")
        val credential = registration.credentialOrNull() ?: error("Registration unavailable.")
        // A credential issued for a different profile is rejected here, before any network request
        // is made.
        require(credential.id == profile.id)
        val store = ContactsStore(context)
        // This generation is passed to acknowledgeClear and mergeRemote and compared again at the
        // end, so a store change during the sync makes the final check fail.
        val generation = store.generation
        // Pending deletions are sent to the server before the local contacts are uploaded.
        if (store.clearPending) {
            val cleared = store.clearAllPending
            val requested = store.pendingDeleteIds
            val delete = URI("$BASE_URL/v1/profiles/${profile.id}/contacts").toURL()
                .openConnection() as HttpURLConnection
            try {
                delete.instanceFollowRedirects = false
                delete.connectTimeout = 15_000
                delete.readTimeout = 15_000
                delete.requestMethod = "DELETE"
                delete.setRequestProperty("Authorization", "Bearer ${credential.token}")
                // When every contact is being cleared the DELETE has no body; otherwise the body
                // carries only the requested ids as contactIds.
                if (!cleared) {
                    val body = JSONObject().put("contactIds", JSONArray(requested.toList()))
                        .toString().toByteArray(Charsets.UTF_8)
                    delete.doOutput = true
                    delete.setRequestProperty("Content-Type", "application/json")
                    delete.setFixedLengthStreamingMode(body.size)
                    delete.outputStream.use { it.write(body) }
                }
                check(delete.responseCode == 200) { "Contact deletion pending. Retry sync." }
                val deleted = JSONObject(delete.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                check(deleted.getInt("version") == 1)
                val remaining = deleted.getJSONArray("contacts")
                // For a partial delete, only the requested ids have to be absent: requested
                // {"deck:a"} with a reply of [profile:x] counts as empty.
                val empty = if (cleared) remaining.length() == 0
                else (0 until remaining.length()).none {
                    remaining.getJSONObject(it).getString("id") in requested
                }
                check(empty) { "Check failed." }
                // If the acknowledgement is refused, the sync throws here and the upload below
                // never runs.
                check(store.acknowledgeClear(generation)) { "Contact deletion pending. Retry sync." }
            } finally { delete.disconnect() }
        }
        val local = JSONArray()
        store.load().forEach { contact ->
            local.put(
                JSONObject()
                    .put("id", contact.id)
                    .put("name", contact.name)
                    .put("contact", contact.contact)
                    .put("details", JSONObject(contact.details))
                    .put("deckIds", JSONArray(contact.deckIds.toList()))
            )
        }
        val body = JSONObject().put("version", 1).put("contacts", local).toString()
            .toByteArray(Charsets.UTF_8)
        // The limit applies to the encoded UTF-8 bytes, which are 1,048,576 at most.
        require(body.size <= LIMIT) { "Contact backup is too large." }
        val connection = URI("$BASE_URL/v1/profiles/${profile.id}/contacts").toURL()
            .openConnection() as HttpURLConnection
        try {
            connection.apply {
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 15_000
                requestMethod = "PUT"
                doOutput = true
                setRequestProperty("Authorization", "Bearer ${credential.token}")
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                // A fixed length sends a Content-Length of body.size instead of chunked transfer,
                // and that length must match the bytes written.
                setFixedLengthStreamingMode(body.size)
            }
            connection.outputStream.use { it.write(body) }
            check(connection.responseCode in listOf(200, 201)) { "Contact sync unavailable. Try again." }
            val responseBody = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream(); val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // The check runs before each chunk is appended, so the response buffer never
                    // grows past LIMIT bytes.
                    require(output.size() + read <= LIMIT) { "Contact response too large." }
                    output.write(buffer, 0, read)
                }
                String(output.toByteArray(), Charsets.UTF_8)
            }
            val response = JSONObject(responseBody)
            require(response.getInt("version") == 1)
            val remoteArray = response.getJSONArray("contacts")
            // More than 1,000 remote contacts rejects the whole response before anything is
            // merged.
            require(remoteArray.length() <= 1_000)
            val remote = ArrayList<PitchContact>()
            for (index in 0 until remoteArray.length()) {
                val objectValue = remoteArray.getJSONObject(index)
                val detailsValue = objectValue.getJSONObject("details")
                val decksValue = objectValue.getJSONArray("deckIds")
                val id = objectValue.getString("id")
                // Any id without one of these two prefixes aborts the sync, and none of the remote
                // contacts are kept.
                require(id.startsWith("profile:") || id.startsWith("deck:"))
                remote += PitchContact(
                    id,
                    objectValue.getString("name"),
                    objectValue.getString("contact"),
                    detailsValue.keys().asSequence().associateWith { detailsValue.getString(it) },
                    (0 until decksValue.length()).map { decksValue.getString(it) }.toSet(),
                )
            }
            // Every uploaded contact must come back, either under its own id or,
            // for a deck contact, inside a profile contact that lists that deck.
            for (index in 0 until local.length()) {
                val sent = local.getJSONObject(index)
                val id = sent.getString("id")
                val details = sent.getJSONObject("details")
                val decks = sent.getJSONArray("deckIds")
                // An exact id match wins; otherwise a sent "deck:42" is matched by a profile
                // contact whose deckIds contains "42".
                val result = remote.firstOrNull { it.id == id }
                    ?: remote.firstOrNull {
                        id.startsWith("deck:") && it.id.startsWith("profile:") &&
                            it.deckIds.contains(id.removePrefix("deck:"))
                    }
                // Name and contact are compared only on an exact id match. Details and deckIds
                // need only be a subset, so the server may add keys or decks.
                require(
                    result != null &&
                        (result.id != id ||
                            (result.name == sent.getString("name") &&
                                result.contact == sent.getString("contact"))) &&
                        details.keys().asSequence().all { result.details[it] == details.getString(it) } &&
                        (0 until decks.length()).all { result.deckIds.contains(decks.getString(it)) }
                )
            }
            // The merge runs only after every uploaded contact has been verified.
            store.mergeRemote(remote, generation)
            // The merge has already been applied when this check runs, so a failure here reports a
            // pending deletion without undoing it.
            check(store.generation == generation && !store.clearPending) { "Contact deletion pending. Retry sync." }
        } finally { connection.disconnect() }
    }
    private companion object {
        const val BASE_URL = "https://contacts.example"
        const val LIMIT = 1_048_576
        /**
         * Lives in the companion object, so one lock is shared by all ContactsSyncClient
         * instances.
         */
        val syncLock = Any()
    }
}
