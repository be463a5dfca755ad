/*
 * Figures for one period: summed atomic amount, distinct supporter wallets and confirmation count.
 */
package com.zennorex.home_ui.pitch

data class SupportPeriodSummary(
  val amountAtomic: Long,
  val uniqueSupporterCount: Int,
  val transactionCount: Int,
)
