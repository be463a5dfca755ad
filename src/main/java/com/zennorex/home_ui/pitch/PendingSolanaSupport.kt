/*
 * Records one Solana transfer to a pitch recipient, with its signature and block-height limit.
 */
package com.zennorex.home_ui.pitch

data class PendingSolanaSupport(
    val pitchId: String,
    val recipient: String,
    val lamports: Long,
    val signature: String,
    val supporterWallet: String,
    val lastValidBlockHeight: Long
)
