package com.zennorex.home_ui.pitch

/**
 * A data class, so equality and copy() cover all six fields.
 */
data class SavedProvider(val id: String, val name: String, val saved: Boolean, val model: String, val source: String, val models: List<ProviderModel> = emptyList())

/** A model the server lists for a provider. */
data class ProviderModel(val provider: String, val id: String, val label: String)
