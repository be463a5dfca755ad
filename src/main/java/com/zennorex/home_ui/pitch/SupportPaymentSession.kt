package com.zennorex.home_ui.pitch

internal fun supportPaymentStatus(
  pitchId: String,
  sessionSignature: String?,
  records: List<ConfirmedSupport>,
  pending: List<PendingSolanaSupport>,
): SupportPaymentStatus {
  // Any confirmed devnet SOL record for this pitch wins, even when the session signature names a
  // different transaction.
  confirmedSupportForPitch(pitchId, records)?.let { return SupportPaymentStatus.Confirmed(it) }
  if (sessionSignature != null) {
    records.firstOrNull {
      it.pitchId == pitchId &&
        it.transactionSignature == sessionSignature &&
        it.network == "solana:devnet" &&
        it.asset == "SOL"
    }?.let { return SupportPaymentStatus.Confirmed(it) }
    // With a session signature, only an exact signature match counts; anything else stays
    // Unresolved rather than falling back.
    pending.firstOrNull {
      it.pitchId == pitchId && it.signature == sessionSignature
    }?.let { return SupportPaymentStatus.Pending(it) }
    return SupportPaymentStatus.Unresolved(sessionSignature)
  }
  pending.firstOrNull { it.pitchId == pitchId }?.let { return SupportPaymentStatus.Pending(it) }
  // A pending payment for another pitch still blocks Ready.
  pending.firstOrNull()?.let { return SupportPaymentStatus.OtherPending(it) }
  return SupportPaymentStatus.Ready
}

internal fun confirmedSupportForPitch(
  pitchId: String,
  records: List<ConfirmedSupport>,
): ConfirmedSupport? =
  records.firstOrNull {
    it.pitchId == pitchId && it.network == "solana:devnet" && it.asset == "SOL"
  }

/**
 * One support attempt in the dialog: the signature it tracks and whether a submission is running
 * or awaits an uncertain confirmation.
 */
data class SupportPaymentSession(
  val pitchId: String,
  val signature: String?,
  val submissionStarted: Boolean = false,
  val awaitingUncertainConfirmation: Boolean = false,
) {
  /** SessionSaver's form: settled while no uncertain confirmation is awaited. */
  constructor(pitchId: String, signature: String?, settled: Boolean) : this(pitchId, signature, awaitingUncertainConfirmation = !settled)
  val settled get() = !awaitingUncertainConfirmation

  /** Null once this session has started or holds a signature, so it sends at most once. */
  fun begin(): SupportPaymentSession? =
    if (signature == null && !submissionStarted) copy(submissionStarted = true) else null

  fun finish(result: SolanaSupportResult): SupportPaymentSession = when (result) {
    is SolanaSupportResult.Confirmed -> copy(signature = result.support.transactionSignature, submissionStarted = false, awaitingUncertainConfirmation = false)
    is SolanaSupportResult.Pending -> copy(signature = result.signature, submissionStarted = false, awaitingUncertainConfirmation = true)
    is SolanaSupportResult.Failed -> copy(submissionStarted = false)
  }
}
