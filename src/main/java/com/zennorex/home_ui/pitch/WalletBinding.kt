/*
 * Holds one wallet binding record as sent to and returned by the registry.
 */
package com.zennorex.home_ui.pitch

data class WalletBinding(
    val version: Int = 1,
    val sha256: String,
    val network: String = "solana:devnet",
    val wallet: String,
    val signature: String,
)
