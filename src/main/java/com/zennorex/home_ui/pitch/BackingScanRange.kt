/*
 * Pairs a required before string with an until string that may be null.
 */
package com.zennorex.home_ui.pitch

data class BackingScanRange(
    val before: String,
    val until: String?,
)
