/*
 * Traction figures for one pitch, network and asset: an all-time total and three rolling windows.
 */
package com.zennorex.home_ui.pitch

data class SupportTractionSummary(
  val pitchId: String,
  val network: String,
  val asset: String,
  val total: SupportPeriodSummary,
  val last7Days: SupportPeriodSummary,
  val last30Days: SupportPeriodSummary,
  val last365Days: SupportPeriodSummary,
)
