/*
 * Supporter counts per window, paired with the matching backing amounts.
 */
package com.zennorex.home_ui.pitch

data class DemoDeckTraction(
    val totalSupporters: Int,
    val last7DaysSupporters: Int,
    val last30DaysSupporters: Int,
    val last365DaysSupporters: Int,
    val backing: DemoBackingAmounts,
)
