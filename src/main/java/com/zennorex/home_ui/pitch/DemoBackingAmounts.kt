/*
 * Backing sums in cents, overall and for 7-, 30- and 365-day windows.
 */
package com.zennorex.home_ui.pitch

data class DemoBackingAmounts(
    val totalCents: Long,
    val last7DaysCents: Long,
    val last30DaysCents: Long,
    val last365DaysCents: Long,
)
