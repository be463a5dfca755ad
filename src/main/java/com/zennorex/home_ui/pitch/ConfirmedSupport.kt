/*
 * Holds one confirmed support payment for a pitch. Construction throws IllegalArgumentException on
 * any blank identifier or non-positive amount.
 */
package com.zennorex.home_ui.pitch

data class ConfirmedSupport(
    val pitchId: String,
    val transactionSignature: String,
    val supporterWallet: String,
    val network: String,
    val asset: String,
    val amountAtomic: Long,
    val confirmedAtEpochMillis: Long
) {
    init {
        require(pitchId.isNotBlank()) { "Pitch ID is required" }
        require(transactionSignature.isNotBlank()) { "Transaction signature is required" }
        require(supporterWallet.isNotBlank()) { "Supporter wallet is required" }
        require(network.isNotBlank()) { "Network identifier is required" }
        require(asset.isNotBlank()) { "Asset identifier is required" }
        // Zero fails as well, so every instance that exists carries a strictly positive atomic
        // amount.
        require(amountAtomic > 0L) { "Confirmed support amount must be positive" }
    }
}
