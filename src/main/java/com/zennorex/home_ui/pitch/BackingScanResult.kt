/*
 * Pairs a BackingScanCache with a SharedDevnetBacking state so one value carries both.
 */
package com.zennorex.home_ui.pitch

data class BackingScanResult(
    val cache: BackingScanCache,
    val state: SharedDevnetBacking,
)
