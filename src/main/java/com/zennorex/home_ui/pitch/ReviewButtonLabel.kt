/*
 * Renders the review button's text in the given code font, swapping to a progress label while the
 * shared busy flag is true.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily

private class ReviewButtonLabel(
    private val codeFont: FontFamily,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (busy.value) "REVIEWING\u2026" else "REVIEW WHOLE PITCH",
            fontFamily = codeFont,
        )
    }
}
