package com.zennorex.home_ui.pitch

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Radar panel of the beam transceiver screen: shows the NFC mode, the status and the beam labels.
@Composable
private fun BeamRadar(mode: PitchNfcController.Mode, status: String) {
    val openSolanaWallet = LocalOpenSolanaWallet.current
    val receiving = mode == PitchNfcController.Mode.RECEIVE
    val syncing = mode == PitchNfcController.Mode.SYNC

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(PitchColors.Low),
        contentAlignment = Alignment.TopStart,
    ) {
        // matchParentSize keeps the grid from affecting the Box size, so the Column sets the panel
        // height.
        Canvas(modifier = Modifier.matchParentSize()) {
            // The inclusive range draws lines + 1 rules, 8 in all, so both the top and bottom
            // edges get one. Index 0 is drawn brighter.
            val lines = 7
            for (index in 0..lines) {
                val y = size.height * index / lines
                drawLine(
                    color = Color.White.copy(alpha = if (index == 0) 0.10f else 0.05f),
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // Ten vertical rules split the width into 9 columns, and both side edges are included.
            val div = 9
            for (index in 0..div) {
                val x = size.width * index / div
                drawLine(
                    color = Color.White.copy(alpha = if (index == 0) 0.10f else 0.05f),
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = 1.dp.toPx(),
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                BeamLabel("● CARRIER: 13.56MHz", beamWhite)
                // SYNC is checked first. Any mode other than SYNC or RECEIVE is labelled as the
                // sender.
                BeamLabel(if (syncing) "NFC EXCHANGE" else if (receiving) "NFC READER" else "HCE SENDER", beamGreen)
            }

            // Transceiver unit
            Box(
                modifier = Modifier
                    .size(220.dp)
                    .padding(6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val frequencies = listOf(-0.92f to false, -0.18f to true, 0.58f to false)
                    val baseline = size.height / 2f
                    frequencies.forEachIndexed { frequencyIndex, (offset, dashed) ->
                        val phase = if (dashed) 1.18f else 1f
                        val points = 72
                        for (index in 0 until points) {
                            // Dividing by points - 1 makes the last point land on the right edge:
                            // 72 points give a step of 1/71, and ratio reaches 1.0.
                            val ratio = index.toFloat() / (points - 1)
                            val x = size.width * ratio
                            // Because ratio runs from 0 to 1, each wave covers exactly one full
                            // period (2π). The amplitude is 15% of the height, so the dots stay
                            // within baseline ± 0.15 × height.
                            val sine = kotlin.math.sin((ratio * 2f + phase + offset) * kotlin.math.PI.toFloat()) * size.height * 0.15f
                            val y = baseline + sine
                            val alpha = if (dashed) {
                                // Alternating alpha on even and odd points gives the dashed wave
                                // its dotted look.
                                if (index % 2 == 0) 0.28f else 0.12f
                            } else {
                                0.34f
                            }
                            drawCircle(
                                color = (if (dashed) beamCyan.copy(alpha = if (index % 6 == 0) 0.26f else 0.15f) else Color.White).copy(alpha = alpha),
                                radius = (if ((index + frequencyIndex) % 5 == 0) 2.0f else 1.1f) * density,
                                center = Offset(x, y),
                            )
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(beamNight),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BeamSymbol("\uEA71", color = beamCyan, size = 36)
                    BeamLabel(if (syncing) "SYNC" else if (receiving) "RECEIVE" else "SEND", beamWhite)
                }

                BeamLabel(
                    text = "ISO-DEP",
                    color = beamGreen,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(beamHigh, RoundedCornerShape(10.dp))
                        .padding(6.dp),
                )
            }

            BeamLabel(
                text = status.uppercase(),
                color = beamCyan,
                modifier = Modifier
                    .background(beamHigh, RoundedCornerShape(12.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
            BeamLabel(
                text = "BACK-TO-BACK ANDROID TAP",
                color = beamMuted,
                modifier = Modifier.padding(top = 5.dp, bottom = 10.dp),
            )
        }
    }
}
