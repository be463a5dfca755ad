/*
 * Raises the remove-confirmation flag; this action only sets it to true, never clears it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ConfirmRemoveAction(private val confirmRemoveState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setConfirmRemove(confirmRemoveState, true)
}
