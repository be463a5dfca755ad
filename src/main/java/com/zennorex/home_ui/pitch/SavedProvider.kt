package com.zennorex.home_ui.pitch

/**
 * A data class, so equality and copy() cover all five fields.
 */
data class SavedProvider(val id: String, val name: String, val saved: Boolean, val model: String, val source: String)
