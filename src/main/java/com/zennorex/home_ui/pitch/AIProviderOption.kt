package com.zennorex.home_ui.pitch

/**
 * configured comes from serverConfigured; model is the provider's default model.
 */
data class AIProviderOption(val id: String, val name: String, val configured: Boolean, val model: String) {
    /** The name with the default model, as menus list it. */
    val displayLabel get() = "$name · $model"
}
