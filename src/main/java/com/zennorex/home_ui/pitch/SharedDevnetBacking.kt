package com.zennorex.home_ui.pitch

/**
 * Devnet support records for a pitch, with the state and time of their last check.
 */
data class SharedDevnetBacking(
    val pitchId: String,
    val records: List<ConfirmedSupport> = emptyList(),
    val status: SharedBackingStatus = SharedBackingStatus.Loading,
    val checkedAtEpochMillis: Long? = null,
    val detail: String? = null,
)
