package com.zennorex.home_ui.pitch

sealed class SolanaSupportResult {
    data class Confirmed(val support: ConfirmedSupport) : SolanaSupportResult()
    data class Pending(val signature: String) : SolanaSupportResult()
    data class Failed(val message: String) : SolanaSupportResult()
}

/** What reconciling one returned proof gave: a record, a payment still pending, or neither. */
sealed class PaymentRecordResult {
    data class Recorded(val record: ConfirmedSupport) : PaymentRecordResult()
    object Retained : PaymentRecordResult()
    object Rejected : PaymentRecordResult()
}
