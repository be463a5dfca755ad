/*
 * Builds a new MutableState for the received filter, starting at "TO REVIEW".
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ReceivedFilterStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("TO REVIEW")
}
