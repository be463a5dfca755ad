/*
 * Pairs a signature string with a Long slot; data-class equality compares both fields.
 */
package com.zennorex.home_ui.pitch

data class BackingSignature(
    val signature: String,
    val slot: Long,
)
