/*
 * Creates a fresh Compose mutable Int state starting at 1 on each call.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object MultiplierStateFactory : () -> MutableState<Int> {
    override fun invoke() = mutableStateOf(1)
}
