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
