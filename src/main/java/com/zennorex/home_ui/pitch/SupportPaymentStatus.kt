/*
 * Outcomes that supportPaymentStatus picks for a pitch: nothing to resolve, confirmed, pending, an
 * unresolved session signature, or another pitch's pending payment.
 */
package com.zennorex.home_ui.pitch

internal sealed class SupportPaymentStatus {
  object Ready : SupportPaymentStatus()
  data class Pending(val payment: PendingSolanaSupport) : SupportPaymentStatus()
  data class Confirmed(val support: ConfirmedSupport) : SupportPaymentStatus()
  data class Unresolved(val signature: String) : SupportPaymentStatus()
  data class OtherPending(val payment: PendingSolanaSupport) : SupportPaymentStatus()
}
