/*
 * Shows the save button's text in the given font, and switches to a working message while busy is
 * true so the label follows a running save.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily

internal class SaveButtonLabel(
	private val code: FontFamily,
	private val busy: MutableState<Boolean>,
) {

	@Composable
	operator fun invoke(scope: RowScope) {
		val label = if (busy.value) "WORKING\u2026" else "SAVE AGENT SETTINGS"
		Text(text = label, fontFamily = code)
	}
}
