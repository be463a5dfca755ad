/*
 * Draws a row of equal-width options read from a string array resource, with a pink-to-orange
 * highlight that slides over the selected one. After layout, the row stores one option's width and
 * height in dp. Those values size the highlight, and the width times selectedIndex gives the
 * offset an Animatable moves to. Clicks only report an index through onOptionClick. The highlight
 * moves only when the caller recomposes with a new selectedIndex, and a negative index hides it.
 */
package com.zennorex.core_ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zennorex.core_ui.theme.orange
import com.zennorex.core_ui.theme.pink
import com.zennorex.core_ui.theme.systemGray4

@Composable
fun HorizontalPicker(id: Int, selectedIndex: Int, onOptionClick: (Int) -> Unit) {
    // selectedIndex, when not negative, must be below options.size because it indexes this array
    // for the highlight label.
    val options = stringArrayResource(id)
    // Holds the highlight's x offset as a raw dp value. It starts at 0, so the highlight first
    // appears over the leftmost option.
    val offsetX = remember { Animatable(0f) }
    val density = LocalDensity.current
    // Both sizes start at 0, so the highlight has no size until the row's first layout pass
    // reports its measurements.
    var itemWidth by remember { mutableStateOf(0f) }
    var itemHeight by remember { mutableStateOf(0f) }
    // Keyed on itemWidth too, so the indicator moves to its option once the first layout has
    // measured it. A negative index snaps instead of animating, since no indicator is drawn for it.
    LaunchedEffect(selectedIndex, itemWidth) {
        if (selectedIndex < 0) {
            offsetX.snapTo(itemWidth * selectedIndex)
        } else {
            // With options 120dp wide and index 2, this animates the offset to 240, which is the
            // left edge of the third option.
            offsetX.animateTo(itemWidth * selectedIndex)
        }
    }
    // TopStart alignment gives the row and the highlight the same left edge, so an offset of width
    // times index lines up with an option's start.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    BorderStroke(
                        1.dp,
                        if (isSystemInDarkTheme()) Color.DarkGray else systemGray4
                    )
                )
                // Record the size of a single option in dp
                .onGloballyPositioned { coordinates ->
                    itemWidth =
                        density.run { (coordinates.size.width / options.size).toDp().value }
                    itemHeight = density.run { coordinates.size.height.toDp().value }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            options.forEachIndexed { index, option ->
                OptionButton(
                    option,
                    Modifier.weight(1f),
                ) {
                    onOptionClick(index)
                }
            }
        }
        if (selectedIndex >= 0) {
            // Drawn after the row, so it sits on top of the selected option. The 4dp padding
            // insets it within the measured cell.
            Surface(
                modifier = Modifier
                    .offset(x = offsetX.value.dp)
                    .size(width = itemWidth.dp, height = itemHeight.dp)
                    .padding(4.dp),
                elevation = 2.dp
            ) {
                Box(modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                pink, orange
                            )
                        )
                    )
                    .fillMaxSize(),
                    contentAlignment = Alignment.Center) {
                    // Repeats the selected label in white so it stays readable on the gradient.
                    Text(
                        text = options[selectedIndex],
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
