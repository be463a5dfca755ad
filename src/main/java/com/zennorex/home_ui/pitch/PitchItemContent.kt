/*
 * Draws one received pitch as a card inside a lazy list item. The class holds the pitch list and
 * an open callback, and its invoke operator runs in the item's scope with an index. It looks up
 * the pitch at that index and derives an accent colour and a status word from the pitch's decision
 * and opened flag. It then lays out an accent stripe, a status row, the title, a sender row, a
 * short description and a button that passes the pitch back to the callback.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Renders the received pitch at a given list index as a card. */
class PitchItemContent(
    private val items: List<ReceivedPitch>,
    private val onOpen: (ReceivedPitch) -> Unit
) {

    /**
     * Declared as an operator extension on LazyItemScope, so inside a lazy item block it can be
     * called as this(index); index must lie in 0 until items.size or the list lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val pitch = items[index]
        // Decision is matched as an exact, case-sensitive string, so any value other than "pass"
        // or "support" gets the cyan accent.
        val accent = when (pitch.decision) {
            "pass" -> receivePink
            "support" -> receiveLime
            else -> receiveCyan
        }
        // Decision is tested before the opened flag, so an opened pitch with decision "support"
        // still reads SUPPORTED; opened only yields VIEWED when there is no recognised decision.
        val status = when {
            pitch.decision == "pass" -> "PASSED"
            pitch.decision == "support" -> "SUPPORTED"
            pitch.opened -> "VIEWED"
            else -> "NEW PITCH"
        }
        // Clip and border use the same 8dp shape, so the gradient fill is cut to the outline's
        // corners; the border is the accent at 45% alpha.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Brush.verticalGradient(listOf(PitchColors.artPanel, receivePanel)))
                .border(1.dp, accent.copy(alpha = 0.45f), RoundedCornerShape(8.dp))
        ) {
            // A 2dp strip across the top that fades from the accent on the left to transparent on
            // the right.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(accent, Color.Transparent)
                        )
                    )
            )
            // Card body with a 16dp inset and 14dp between each child.
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // SpaceBetween puts the status tag at the start edge and the storage label at the
                // end edge.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    ReceiptTag(status, accent)
                    ReceiptLabel("SAVED ON THIS PHONE", receiveMuted)
                }
                Text(
                    pitch.title,
                    color = receiveText,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-0.8).sp,
                    lineHeight = 34.sp
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The founder image appears only for this one id; every other pitch shows just
                    // the text column.
                    if (pitch.id == "demo-synapse-vault") {
                        ReceiptAsset(
                            "founder.png",
                            "Demo founder",
                            Modifier
                                .size(46.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .border(1.dp, receiveCyan, RoundedCornerShape(10.dp))
                        )
                    }
                    Column {
                        ReceiptLabel("FROM", receiveMuted)
                        Text(
                            pitch.founder,
                            color = receiveText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // The description is cut to three lines with an ellipsis; the background is
                // applied before the padding, so the 12dp inset falls inside the tinted box.
                Text(
                    pitch.description,
                    color = receiveText,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            receiveNight.copy(alpha = 0.5f),
                            RoundedCornerShape(6.dp)
                        )
                        .padding(12.dp)
                )
                // The click hands onOpen the same pitch read at the top; heightIn sets only a 52dp
                // minimum, so the button can grow taller.
                Button(
                    onClick = { onOpen(pitch) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = receiveCyan,
                        contentColor = receiveNight
                    )
                ) { Text("Read locally") }
            }
        }
    }

}
