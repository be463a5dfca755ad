/*
 * Shows one slide of a pitch deck in a padded Compose column: a position counter, the title and
 * the body, all chosen by a shared mutable slide index. Because that index is read while
 * composing, changing it redraws the column.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CreatePitchSlideContent(
    private val deck: DemoPitchDeck,
    private val slideIndex: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The index is zero-based, so index 0 in a five-slide deck shows SLIDE 1 / 5.
            Text("SLIDE ${slideIndex.value + 1} / ${deck.slides.size}", color = PitchColors.accent)
            Text(deck.slides[slideIndex.value].title, color = PitchColors.ink, fontSize = 23.sp)
            Text(deck.slides[slideIndex.value].body, color = PitchColors.body, lineHeight = 24.sp)
        }
    }
}
