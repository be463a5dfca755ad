/*
 * Immutable scan state whose fields all default to empty or null, so BackingScanCache() gives a
 * blank cache.
 */
package com.zennorex.home_ui.pitch

data class BackingScanCache(
    val records: List<ConfirmedSupport> = emptyList(),
    val ignored: Set<String> = emptySet(),
    val head: String? = null,
    val ranges: List<BackingScanRange> = emptyList(),
    val waiting: List<BackingSignature> = emptyList(),
    val checkedAt: Long? = null,
)
