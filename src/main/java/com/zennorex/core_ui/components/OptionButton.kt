/*
 * Draws one tappable label, centred in a padded box, for use in a row of choices.
 */
package com.zennorex.core_ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * One option of a HorizontalPicker.
 */
@Composable
fun OptionButton(option: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier is applied first, so any size or weight it sets covers the whole
    // tappable area; clickable before padding makes the padding part of the touch target.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = option, textAlign = TextAlign.Center)
    }
}
