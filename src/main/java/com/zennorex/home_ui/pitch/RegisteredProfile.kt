package com.zennorex.home_ui.pitch

data class RegisteredProfile(
    val id: String,
    val name: String,
    val contact: String,
    val deckSha256: String?,
    /** Ids of the AI providers the account has set up. */
    val aiProviders: List<String> = emptyList()
) {
    /**
     * The raw id ends the path, e.g. id 42 gives /v1/profiles/42.
     */
    val url get() = "https://registry.example/v1/profiles/$id"
}
