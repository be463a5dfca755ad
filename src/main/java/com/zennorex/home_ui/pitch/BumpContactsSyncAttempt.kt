/*
 * Increments a shared sync-attempt counter each time it is invoked as a callback.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class BumpContactsSyncAttempt(
    private val contactsSyncAttempt: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        contactsSyncAttempt.value++
    }
}
