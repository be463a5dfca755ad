/*
 * Sends the summary and pages to the profile's AI draft endpoint after obtaining a nonce bound to
 * that endpoint's method and path.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import org.json.JSONObject

private suspend fun requestDraft(
    credential: ProfileCredential,
    client: AIReviewClient,
    mode: String,
    providerState: MutableState<String>,
    summaryState: MutableState<String>,
    pagesState: MutableState<List<JSONObject>>,
    titleState: MutableState<String>,
    categoryState: MutableState<String>,
): JSONObject {
    val path = "/v1/profiles/${credential.id}/ai/draft"
    // fetch a nonce for the draft request and check its format before using it
    val nonce = client.request("/v1/security/nonces", JSONObject()
        .put("method", "POST").put("path", path)).getString("nonce")
    // Throws IllegalArgumentException unless the nonce is exactly 64 lowercase hex characters.
    require(Regex("[0-9a-f]{64}").matches(nonce))
    // The text is the summary, a blank line, then each page's section, title and body, with pages
    // separated by blank lines.
    return client.request(path, JSONObject().put("version", 1).put("mode", mode)
        .put("provider", providerState.value)
        .put("consent", true)
        .put("text", "${summaryState.value}\n\n${pagesState.value.joinToString("\n\n", transform = SlideText)}")
        .put("title", titleState.value).put("category", categoryState.value), nonce)
}
