/*
 * Creates a fresh Compose mutable Boolean state starting as true on each call.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object RememberAmountStateFactory : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(true)
}
