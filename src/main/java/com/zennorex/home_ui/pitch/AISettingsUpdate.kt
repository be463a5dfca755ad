package com.zennorex.home_ui.pitch

/**
 * One provider's change for AIReviewClient.updateSettings. A blank apiKey removes the saved key.
 */
data class AISettingsUpdate(val apiKey: String, val selectedModel: String)
