/*
 * Renders a full-screen match screen that pages through a list of profile pictures, overlays an
 * animated "It's a Match" banner, and offers close and message controls. The remembered
 * currentIndex selects which picture state is drawn and drives the segment indicator, while two
 * invisible tap halves move it backward or forward. The banner flag is raised only by the first
 * successful remote image load and lowered by any tap, so the banner appears at most once while
 * this composable stays in composition. Later children of the outer Box draw on top, so the
 * controls sit above the image and the banner.
 */
package com.zennorex.home_ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.zennorex.core_ui.components.ChatFooter
import com.zennorex.core_ui.model.ProfilePictureState

@Composable
fun NewMatchView(
    pictureStates: List<ProfilePictureState>,
    onSendMessage: (String) -> Unit,
    onCloseClicked: () -> Unit,
) {
    // One interaction source is shared by both tap zones, and with indication set to null below,
    // taps produce no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box {
        var currentIndex by remember { mutableStateOf(0) }
        // This reads the list by index directly, so pictureStates must be non-empty, and with an
        // empty list this read throws on first composition.
        val pictureState = pictureStates[currentIndex]

        var isTextVisible by remember { mutableStateOf(false) }
        // isFirstTime latches after the first successful load, so returning to a picture or
        // loading a later one never shows the banner again.
        var isFirstTime by remember { mutableStateOf(true) }

        when (pictureState) {
            is ProfilePictureState.Loading -> {
                // While loading, only a spinner is shown, and states other than Loading and Remote
                // draw nothing here, leaving the banner and controls over an empty background.
                CircularProgressIndicator()
            }

            is ProfilePictureState.Remote -> {
                // The image is cropped to fill the whole screen, and onState reports each painter
                // state change, of which only Success can trigger the banner.
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = pictureState.uri,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    onState = {
                        // Show the match text only once, after the first successful load
                        if (it is AsyncImagePainter.State.Success) {
                            if (isFirstTime) {
                                isTextVisible = true
                                isFirstTime = false
                            }
                        }
                    }
                )
            }

            else -> { /* other states.. */
            }
        }

        // The banner enters by shrinking from five times its size to normal over 300 ms at a
        // constant rate, and leaves with a default fade.
        AnimatedVisibility(
            modifier = Modifier.fillMaxSize(),
            visible = isTextVisible,
            enter = scaleIn(
                animationSpec = tween(durationMillis = 300, easing = LinearEasing),
                initialScale = 5f
            ),
            exit = fadeOut()
        ) {
            // A semi-transparent gray scrim dims the picture behind the centered banner text.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.DarkGray.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    modifier = Modifier
                        .padding(24.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    text = "It's a Match",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 48.sp,
                    ),
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(6.dp)
            ) {
                // One segment is drawn per picture, each weighted equally across the width, so
                // with 4 pictures and currentIndex 2 the third segment is white at full alpha and
                // the other three are light gray at half alpha.
                for (i in pictureStates.indices) {
                    Box(
                        Modifier
                            .weight(1f)
                            .height(3.dp)
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .alpha(if (i == currentIndex) 1f else 0.5f)
                            .background(if (i == currentIndex) Color.White else Color.LightGray)
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // The left half of the screen steps back one picture, stopping at index 0, and
                // hides the banner on every tap even when the index cannot move.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                if (currentIndex > 0) {
                                    currentIndex -= 1
                                }
                                isTextVisible = false
                            }
                        )
                )
                // The right half steps forward one picture, stopping at the last index (size minus
                // 1), and also hides the banner on every tap.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                if (currentIndex < pictureStates.size - 1) {
                                    currentIndex += 1
                                }
                                isTextVisible = false
                            }
                        )
                )
            }
            // Declared after the tap Row, so it is drawn above it and receives taps in its own
            // area instead of the paging zones.
            IconButton(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(16.dp),
                onClick = onCloseClicked,
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
            // The footer's send callback is passed straight through as onSendMessage, so whatever
            // String it reports reaches the caller unchanged.
            ChatFooter(
                modifier = Modifier.align(Alignment.BottomCenter),
                onSendClicked = onSendMessage,
                shape = RoundedCornerShape(6.dp)
            )
        }
    }
}
