/*
 * Shows a profile as a tall rounded card that stacks, in drawing order, the current photo, a
 * darkening gradient, and an overlay holding one progress bar per picture, two invisible tap
 * halves and a name-and-age row. The only state is the remembered index of the shown picture. A
 * tap on the left or right half moves it by one within the list bounds, which recomposes the card
 * so the photo and the highlighted bar both follow it. contentModifier applies only to the
 * overlay, never to the photo or the gradient.
 */
package com.zennorex.home_ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zennorex.core_ui.model.ProfilePictureState
import com.zennorex.profile_domain.model.Profile

@Composable
fun ProfileCardView(
    profile: Profile,
    pictures: List<ProfilePictureState>,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
) {
    // Starts at the first picture and is read directly as an index into pictures, so the list is
    // expected to hold at least one entry.
    var currentPhotoIndex by remember { mutableStateOf(0) }
    // Stays transparent down to 68% of the height, then blends to black at 92%. On a 500dp card
    // the top 340dp stays clear and the last 40dp is solid black behind the white text.
    val gradientBrush = Brush.verticalGradient(
        colorStops = *arrayOf(
            0.68f to Color.Transparent,
            0.92f to Color.Black,
        )
    )
    // Width divided by height is 0.6, so a card 300dp wide is 500dp tall.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.6f),
        shape = RoundedCornerShape(8.dp),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // A Remote state shows its uri, cropped to fill the card. Any state other than Loading
            // or Remote draws nothing here, leaving only the gradient.
            when (val profilePictureUriState = pictures[currentPhotoIndex]) {
                is ProfilePictureState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is ProfilePictureState.Remote -> {
                    AsyncImage(
                        model = profilePictureUriState.uri,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }

                else -> {}
            }
            // Placed after the photo so the gradient is drawn on top of it.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(gradientBrush)
            )
            Box(modifier = contentModifier.fillMaxSize()) {
                // Indicadores de progresso
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(6.dp),
                ) {
                    // Each bar takes an equal weighted share of the row. With four pictures each
                    // gets a quarter, minus 8dp of side padding, and only the bar at
                    // currentPhotoIndex is fully opaque white.
                    for (index in pictures.indices) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(3.dp)
                                .padding(horizontal = 4.dp)
                                .alpha(if (index == currentPhotoIndex) 1f else 0.5f)
                                .background(if (index == currentPhotoIndex) Color.White else Color.LightGray)
                        )
                    }
                }
                // Covers the whole overlay and is split evenly, so a tap on the left half goes
                // back and a tap on the right half goes forward.
                Row(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable {
                                // The guard keeps the index at 0 instead of letting it go
                                // negative.
                                if (currentPhotoIndex > 0) {
                                    currentPhotoIndex -= 1
                                }
                            },
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable {
                                // Stops at the last index, so with three pictures the index never
                                // goes past 2.
                                if (currentPhotoIndex < pictures.size - 1) {
                                    currentPhotoIndex += 1
                                }
                            },
                    )
                }
                // Aligned to the bottom of the overlay so the text sits on the darkest part of the
                // gradient.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(vertical = 12.dp, horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = profile.name,
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = profile.age.toString(),
                        color = Color.White,
                        fontSize = 28.sp,
                    )
                    // The weighted spacer takes up the free width and pushes the info icon to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}
