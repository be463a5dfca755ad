/*
 * Flattens a session into pitchId, signature and settled, in the order the restorer reads them,
 * storing a null signature as an empty string.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.saveable.SaverScope

private object SessionSaver : (SaverScope, SupportPaymentSession) -> List<Any?> {
    override fun invoke(
        saverScope: SaverScope,
        session: SupportPaymentSession,
    ) = listOf(
        session.pitchId,
        session.signature ?: "",
        session.settled,
    )
}
