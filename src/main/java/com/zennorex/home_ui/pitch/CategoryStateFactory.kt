/*
 * Builds a new category state starting at "ALL CHIPS", the value ResetInterestsAndCategory
 * restores.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CategoryStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("ALL CHIPS")
}
