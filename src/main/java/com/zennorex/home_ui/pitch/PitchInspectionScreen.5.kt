package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs

// Inspection carousel: a snapping row of slide cards with a position label and one indicator per slide.
@Composable
internal fun InspectionCarousel(deck: DemoPitchDeck) {
    val listState = rememberLazyListState()
    // Scroll animations run in this scope, which is cancelled when the carousel leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    // Index of the visible item whose center is closest to the viewport center.
    val currentIndex by remember {
        // derivedStateOf recomposes readers only when the index changes, not on every scroll
        // frame.
        derivedStateOf {
            val layout = listState.layoutInfo
            val viewportCenter = (layout.viewportStartOffset + layout.viewportEndOffset) / 2
            // The nearest center wins, so with a viewport of 0..1000 (center 500), a card at
            // offset 80 with size 860 (center 510) beats its neighbor. Falls back to 0 when
            // nothing is laid out yet or the deck is empty.
            layout.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - viewportCenter) }?.index ?: 0
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            InspectionSymbol("\uE41D", inspectionWhite, 15)
            InspectionLabel(
                "DECK STREAM (${deck.slides.size} SLIDES)",
                inspectionWhite,
                Modifier.weight(1f),
            )
            InspectionLabel(
                "${(currentIndex + 1).toString().padStart(2, '0')} / ${deck.slides.size.toString().padStart(2, '0')}",
                inspectionMuted,
            )
        }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Cards take 86% of the width, which leaves room beside the 8dp gap for part of the
            // next card to show.
            val cardWidth = maxWidth * 0.86f
            // Snapping settles each fling on one card, so the centered card and currentIndex agree
            // once motion stops.
            val snapBehavior = rememberSnapFlingBehavior(listState)
            LazyRow(
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                flingBehavior = snapBehavior,
            ) {
                items(deck.slides) { slide ->
                    InspectionSlideCard(slide = slide, modifier = Modifier.width(cardWidth))
                }
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            deck.slides.forEachIndexed { index, _ ->
                val dotWidth = if (index == currentIndex) 26.dp else 12.dp
                // The outer box is larger than the visible dot, giving a bigger tap target.
                // animateScrollToItem suspends, so it is launched in the scope.
                Box(
                    modifier = Modifier
                        .size(dotWidth, 10.dp)
                        .semantics { contentDescription = "Read slide ${index + 1}" }
                        .clickable { coroutineScope.launch { listState.animateScrollToItem(index) } },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        Modifier
                            .size(if (index == currentIndex) 20.dp else 6.dp, 6.dp)
                            .background(
                                if (index == currentIndex) inspectionCyan else PitchColors.raised,
                                RoundedCornerShape(12.dp),
                            ),
                    )
                }
            }
        }
    }
}
