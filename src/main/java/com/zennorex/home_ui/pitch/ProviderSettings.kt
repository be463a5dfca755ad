package com.zennorex.home_ui.pitch

/**
 * The account's provider settings as the server reports them. encryption is null when the server
 * did not say whether it can store keys.
 */
data class ProviderSettings(val encryption: Boolean?, val providers: List<SavedProvider>) {
    fun providerEntries(): Map<String, SavedProvider> = providers.associateBy { it.id }

    /** The model saved for the provider, else its default; empty for an unknown provider. */
    fun suggestedModel(id: String): String = providers.firstOrNull { it.id == id }?.model.orEmpty()
}
