/*
 * Each call creates an independent nullable string state that starts as null.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ImportedOpenIdState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
