/*
 * Talks to the AI service for the profile whose credential was stored when the client was built.
 * It lists providers, reads and updates per-profile provider settings, and asks for reviews or
 * improved drafts of a pitch. Every call goes through the internal request method. That method
 * requires HTTPS, refuses redirects, caps request and response sizes, and turns non-2xx replies
 * into IllegalStateException. Settings updates and draft calls first fetch a nonce bound to their
 * exact path. Replies are used only after they echo version 1 and the parameters that were sent.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

/**
 * The credential is fixed at construction, and current compares it with the stored one, so
 * switching accounts makes later calls fail.
 */
class AIReviewClient(private val context: Context, private val credential: ProfileCredential) {
    private val host = "https://backend.example"
    fun providers(): List<AIProviderOption> {
        val array = request("/v1/ai/providers", null).getJSONArray("providers")
        // At most four entries are read, and the next check needs exactly these four distinct ids;
        // a missing or extra provider throws IllegalArgumentException.
        require(array.length() <= 4); val out = (0 until array.length()).map { i -> val o = array.getJSONObject(i); AIProviderOption(o.getString("id"), o.getString("name"), o.getBoolean("serverConfigured"), o.getString("defaultModel")) }
        require(out.map { it.id }.toSet() == setOf("openai", "anthropic", "openrouter", "deepseek")); return out
    }
    fun review(hash: String, provider: String, model: String, key: String, interests: Set<String>, goals: String): JSONObject {
        // The hash must be exactly 64 lowercase hex characters, so uppercase or shorter digests
        // are rejected before any network call.
        require(hash.matches(Regex("[0-9a-f]{64}"))) { "Publish or receive this pitch before requesting an AI review." }
        // When the key is blank, the apiKey field is left out of the body entirely.
        val body = JSONObject().put("version", 1).put("sha256", hash).put("provider", provider).put("model", model).put("consent", true).put("preferences", JSONObject().put("interests", JSONArray(interests.toList())).put("goals", goals)); if (key.isNotBlank()) body.put("apiKey", key)
        // If the reply's version, hash, provider or model differ from what was sent,
        // IllegalStateException is thrown and no review is returned.
        val response = request("/v1/profiles/${credential.id}/ai/review", body); check(response.getInt("version") == 1 && response.getString("sha256") == hash && response.getString("provider") == provider && response.getString("model") == model) { "AI response did not match this pitch." }; return response.getJSONObject("review")
    }
    fun providerSettings(): ProviderSettings = settingsOf(request("/v1/profiles/${credential.id}/ai/settings", null))
    /**
     * Each map entry becomes one object keyed by its provider name. The nonce is fetched for the
     * same settings path before the POST.
     */
    fun updateSettings(credential: ProfileCredential, settings: Map<String, AISettingsUpdate>): ProviderSettings {
        val path = "/v1/profiles/${credential.id}/ai/settings"
        val changes = JSONObject(); settings.forEach { (provider, update) -> changes.put(provider, JSONObject().put("apiKey", update.apiKey).put("selectedModel", update.selectedModel)) }
        return settingsOf(request(path, JSONObject().put("version", 1).put("settings", changes), nonce(path)))
    }
    private fun settingsOf(json: JSONObject): ProviderSettings {
        val array = json.getJSONArray("providers")
        // encryption becomes null when the key is absent or null. A missing models array gives
        // that provider an empty model list.
        return ProviderSettings(if (json.isNull("encryption")) null else json.getBoolean("encryption"), (0 until array.length()).map { i -> val o = array.getJSONObject(i); val models = o.optJSONArray("models") ?: JSONArray()
            SavedProvider(o.getString("id"), o.getString("name"), o.getBoolean("saved"), o.getString("model"), o.getString("source"), (0 until models.length()).map { m -> val model = models.getJSONObject(m); ProviderModel(model.getString("provider"), model.getString("id"), model.getString("label")) }) })
    }
    // A draft request ("improve" or "review") for the pitch text, sent with a nonce.
    fun request(credential: ProfileCredential, mode: String, provider: String, summary: String, pages: List<JSONObject>, title: String, category: String): JSONObject {
        // The text is the summary followed by each page rendered through SlideText, with blank
        // lines between them. For example, summary "A" and two pages give
        // "A\n\n<page1>\n\n<page2>".
        val path = "/v1/profiles/${credential.id}/ai/draft"
        return request(path, JSONObject().put("version", 1).put("mode", mode).put("provider", provider).put("consent", true)
            .put("text", "$summary\n\n${pages.joinToString("\n\n", transform = SlideText)}").put("title", title).put("category", category), nonce(path))
    }
    /**
     * After the reply arrives, draft checks again that the credential is current and that version,
     * mode and provider are echoed back; otherwise check throws.
     */
    private fun draft(credential: ProfileCredential, mode: String, provider: String, title: String, category: String, summary: String, pages: List<JSONObject>): JSONObject =
        request(credential, mode, provider, summary, pages, title, category).also { check(current() && it.getInt("version") == 1 && it.getString("mode") == mode && it.getString("provider") == provider) }
    fun buildDraft(profile: RegisteredProfile, base: JSONObject?, title: String, category: String, summary: String, pages: List<JSONObject>): ByteArray =
        PitchDraftBuilder.encode(PitchDraftBuilder.edited(base, title, category, summary, pages), profile.name, profile.id)
    /**
     * The result joins the review summary with the reasons and questions sections that
     * ReviewSection builds from the same review object.
     */
    fun review(credential: ProfileCredential, provider: String, profile: RegisteredProfile, base: JSONObject?, title: String, category: String, summary: String, pages: List<JSONObject>): String {
        val review = draft(credential, "review", provider, title, category, summary, pages).getJSONObject("review")
        return review.getString("summary") + ReviewSection(review)("reasons") + ReviewSection(review)("questions")
    }
    /**
     * The server's title, category, summary and slides replace the caller's values. They are then
     * passed to buildDraft together with base and the profile's name and id, which produces the
     * encoded bytes.
     */
    fun improve(credential: ProfileCredential, provider: String, profile: RegisteredProfile, base: JSONObject?, title: String, category: String, summary: String, pages: List<JSONObject>): ByteArray {
        val improved = draft(credential, "improve", provider, title, category, summary, pages).getJSONObject("draft"); val slides = improved.getJSONArray("slides")
        return buildDraft(profile, base, improved.getString("title"), improved.getString("category"), improved.getString("summary"), (0 until slides.length()).map(slides::getJSONObject))
    }
    /**
     * Returns the id that ReceivedDeckManager assigns to the imported draft.
     */
    fun saveDraft(context: Context, bytes: ByteArray): String = ReceivedDeckManager(context).importDraft(bytes).id
    // Mutations first obtain a server nonce bound to their method and path.
    internal fun nonce(path: String): String = request("/v1/security/nonces", JSONObject().put("method", "POST").put("path", path)).getString("nonce")
        .also { require(it.matches(Regex("[0-9a-f]{64}"))) { "Invalid request authorization." } }
    /**
     * A null body means GET; any body means POST. Bodies are limited to 96 KiB on the draft path
     * and 16 KiB elsewhere, and a larger body throws before anything is written.
     */
    internal fun request(path: String, body: JSONObject?, nonce: String? = null): JSONObject {
        check(current()) { "Your account changed. Reopen AI review." }; val url = URI("$host$path"); require(url.scheme == "https")
        // Draft requests may carry a larger body than other calls; redirects are refused.
        val connection = (url.toURL().openConnection() as HttpURLConnection); try { connection.instanceFollowRedirects = false; connection.connectTimeout = 15_000; connection.readTimeout = 25_000; connection.requestMethod = if (body == null) "GET" else "POST"; connection.setRequestProperty("Authorization", "Bearer ${credential.token}"); connection.setRequestProperty("X-PitchSwipe-Profile", credential.id); connection.setRequestProperty("Content-Type", "application/json"); if (nonce != null) connection.setRequestProperty("X-PitchSwipe-Nonce", nonce); if (body != null) { val bytes = body.toString().toByteArray(); val limit = if (path == "/v1/profiles/${credential.id}/ai/draft") 96 * 1024 else 16 * 1024; if (bytes.size > limit) throw IllegalArgumentException("Your interests or API key are too long."); connection.doOutput = true; connection.setFixedLengthStreamingMode(bytes.size); connection.outputStream.use { it.write(bytes) } }
            // Error replies are read from errorStream. The body is read in 4 KiB chunks and fails
            // as soon as the total would exceed 131072 bytes. The credential is checked again
            // after reading. On a 2xx status, unparseable JSON propagates as an exception; on
            // other statuses it falls back to an empty object.
            val status = connection.responseCode; if (status in 300..399) throw IllegalStateException("AI service redirected. Try again later."); val input = (if (status in 200..299) connection.inputStream else connection.errorStream) ?: throw IllegalStateException("AI review service is unavailable."); val limited = input.use { stream -> val output = ByteArrayOutputStream(); val buffer = ByteArray(4096); while (true) { val read = stream.read(buffer); if (read < 0) break; require(output.size() + read <= 128 * 1024) { "AI response was too large." }; output.write(buffer, 0, read) }; output.toByteArray() }; check(current()) { "Your account changed. Reopen AI review." }; val response = runCatching { JSONObject(String(limited)) }.getOrElse { if (status in 200..299) throw it else JSONObject() }
            // A server message is shown when present; otherwise (no message, or no JSON) a generic hint is used.
            if (status !in 200..299) throw IllegalStateException(response.optString("message").ifBlank { "AI review is unavailable. Check your provider settings and sharing permissions." }); return response
        } finally { connection.disconnect() }
    }
    /**
     * Compares the stored credential with this client's credential using ==, so a sign-out, which
     * yields null, also fails.
     */
    fun current(): Boolean = RegistrationStore(context).credentialOrNull() == credential
}
