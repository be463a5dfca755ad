/*
 * Rebuilds a SupportPaymentSession from a saved three-item list, turning an empty signature string
 * back into null.
 */
package com.zennorex.home_ui.pitch

private object SessionRestorer : (List<Any?>) -> SupportPaymentSession {
    override fun invoke(values: List<Any?>) = SupportPaymentSession(
        pitchId = values[0] as String,
        signature = (values[1] as String).takeIf(String::isNotEmpty),
        settled = values[2] as Boolean,
    )
}
