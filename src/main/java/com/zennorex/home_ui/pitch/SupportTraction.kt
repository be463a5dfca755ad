/*
 * Builds traction figures for one pitch, network and asset from confirmed support records.
 * Confirmations are first deduplicated by network and transaction signature. They are then kept
 * only if they match the scope and were confirmed no later than now. One summarizer yields the
 * all-time total and the 7-, 30- and 365-day windows.
 */
package com.zennorex.home_ui.pitch

fun summarizeSupportTraction(
  confirmations: Iterable<ConfirmedSupport>,
  pitchId: String,
  network: String,
  asset: String,
  nowEpochMillis: Long,
): SupportTractionSummary {
  require(pitchId.isNotBlank()) { "Pitch ID is required" }
  require(network.isNotBlank()) { "Network identifier is required" }
  require(asset.isNotBlank()) { "Asset identifier is required" }
  // Identical repeats of a transaction collapse to one entry, while a differing record under the
  // same key throws IllegalArgumentException.
  val uniqueByTransaction = linkedMapOf<Pair<String, String>, ConfirmedSupport>()
  confirmations.forEach { confirmation ->
    val key = confirmation.network to confirmation.transactionSignature
    val previous = uniqueByTransaction.put(key, confirmation)
    require(previous == null || previous == confirmation) {
      "Conflicting confirmation for transaction ${confirmation.transactionSignature}"
    }
  }
  val scoped = uniqueByTransaction.values.filter {
    it.pitchId == pitchId &&
      it.network == network &&
      it.asset == asset &&
      it.confirmedAtEpochMillis <= nowEpochMillis
  }
  // addExact throws ArithmeticException rather than wrapping when the summed amounts overflow
  // Long.
  fun summarize(records: List<ConfirmedSupport>): SupportPeriodSummary =
    SupportPeriodSummary(
      amountAtomic = records.fold(0L) { total, record ->
        Math.addExact(total, record.amountAtomic)
      },
      uniqueSupporterCount = records.map { it.supporterWallet }.toSet().size,
      transactionCount = records.size,
    )
  fun rolling(days: Long): SupportPeriodSummary {
    // For 7 days this is 604,800,000 ms.
    val durationMillis = 24L * 60L * 60L * 1000L * days
    // Clamp the window start so the subtraction cannot underflow.
    val start = if (nowEpochMillis < Long.MIN_VALUE + durationMillis) {
      Long.MIN_VALUE
    } else {
      nowEpochMillis - durationMillis
    }
    return summarize(scoped.filter { it.confirmedAtEpochMillis >= start })
  }
  return SupportTractionSummary(
    pitchId = pitchId,
    network = network,
    asset = asset,
    total = summarize(scoped),
    last7Days = rolling(7L),
    last30Days = rolling(30L),
    last365Days = rolling(365L),
  )
}
