/*
 * Each call returns a new string state that starts on the DECKS page.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object PageState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("DECKS")
}
