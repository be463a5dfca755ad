/*
 * Renders a development-preview block with a muted label, a full-width outlined button that calls
 * the supplied onSimulateReceive callback when clicked, and a muted note under it. The three
 * children sit in a start-aligned column with 8 dp between them. The button has a dark background,
 * cyan content and a cyan border at half opacity.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SimulateReceiveItem(
    private val onSimulateReceive: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ReceiptLabel(text = "DEVELOPMENT PREVIEW", color = receiveMuted)
            // heightIn keeps the button at least 48 dp tall and still lets it grow if its text
            // needs more room. The click handler is passed straight through, so a click calls
            // onSimulateReceive with no wrapping logic.
            OutlinedButton(
                onClick = onSimulateReceive,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                shape = RoundedCornerShape(6.dp),
                border = BorderStroke(1.dp, receiveCyan.copy(alpha = 0.5f)),
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = receiveNight,
                    contentColor = receiveCyan,
                ),
                content = {
                    Text(
                        text = "Simulate Received Pitch",
                        style = MaterialTheme.typography.subtitle1,
                    )
                },
            )
            Text(
                text = "Adds a sample pitch to this device. No phone tap or payment occurs.",
                color = receiveMuted,
                fontSize = 13.sp,
            )
        }
    }
}
