/*
 * Shows one received pitch as a full-screen swipeable card, where the user passes or supports by
 * dragging horizontally or by pressing a button. Horizontal drag deltas build up in dragX. That
 * value sets the card's border colour, tilt and shift, the PASS/SUPPORT badges and the hint line
 * under the card. Releasing past the threshold calls the newest onSupport or onPass. The card body
 * scrolls vertically, and the middle button scrolls it to the pitch text through a
 * BringIntoViewRequester. A fixed-seed node graphic fills the card header, and one specific pitch
 * id gets extra asset images and sample labels.
 */
package com.zennorex.home_ui.pitch

import android.graphics.BitmapFactory
import androidx.compose.foundation.*
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random
import kotlinx.coroutines.launch

@Composable
fun ReceivedPitchReview(
    pitch: ReceivedPitch,
    onClose: () -> Unit,
    onPass: () -> Unit,
    onSupport: () -> Unit
) {
    val c = PitchColors
    // Horizontal drag offset in pixels, positive to the right. It is keyed on pitch.id, so showing
    // a different pitch starts again from 0.
    var dragX by remember(pitch.id) { mutableStateOf(0f) }
    // 88dp converted to pixels. At density 2.0 this is 176px, so a drag must reach at least ±176px
    // before release triggers an action.
    val threshold = with(LocalDensity.current) { 88.dp.toPx() }
    // The gesture detector restarts only when pitch.id or threshold changes, so it reads these
    // updated-state holders to call the caller's latest callbacks rather than the ones captured
    // when it started.
    val pass by rememberUpdatedState(onPass)
    val support by rememberUpdatedState(onSupport)
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Only this exact id counts as the featured sample. It switches the header badge, the category
    // chip, the founder portrait and the founder label.
    val isFeaturedSample = pitch.id == "demo-synapse-vault"
    // Attached to the "THE PITCH" heading inside the scrolling card, so the Read pitch button can
    // scroll that heading into view.
    val pitchSectionRequester = remember(pitch.id) { BringIntoViewRequester() }
    Column(modifier = Modifier
        .fillMaxSize()
        .background(c.night)
        .padding(16.dp)
    ) {
        TextButton(onClick = onClose, contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)) {
            Text("Back to received pitches", color = c.accent)
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val emblemContext = LocalContext.current
            // Decoded once, because remember has no keys. A missing asset or failed decode becomes
            // null through runCatching, and the image and its spacer are then left out.
            val emblem = remember {
                runCatching { emblemContext.assets.open("discovery/emblem.png").use {
                    BitmapFactory.decodeStream(it).asImageBitmap()
                } }.getOrNull()
            }
            if (emblem != null) {
                Image(bitmap = emblem, contentDescription = null, modifier = Modifier.size(34.dp).clip(RoundedCornerShape(8.dp)))
                Spacer(Modifier.width(10.dp))
            }
            Column {
                Text("PITCHSWIPE // 2088", color = c.receiveInk, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
                Text("RECEIVED PITCH", color = c.receiveMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            }
        }

        Spacer(Modifier.height(22.dp))

        // weight(1f) gives the card stack all the height left between the header and the bottom
        // controls.
        Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(bottom = 16.dp)) {
            // Stacked card shells behind the swipeable card.
            Box(Modifier.matchParentSize().padding(horizontal = 12.dp).offset(y = 14.dp).background(
                c.panel.copy(alpha = 0.38f), RoundedCornerShape(16.dp)
            ))
            // The outer, fainter shell is drawn first, so this nearer one, with less inset and
            // offset, paints over it and the Surface paints over both.
            Box(Modifier.matchParentSize().padding(horizontal = 6.dp).offset(y = 7.dp).background(
                c.panel.copy(alpha = 0.60f), RoundedCornerShape(16.dp)
            ))

            Surface(modifier = Modifier
                .fillMaxSize()
                .border(1.dp, when {
                    // The ±20px band keeps small finger jitter from tinting the border. The badges
                    // below use the same band, while the hint text waits for the full threshold.
                    dragX < -20f -> c.pink
                    dragX > 20f -> c.receiveSuccess
                    else -> c.accent.copy(alpha = 0.30f)
                }, RoundedCornerShape(16.dp))
                .graphicsLayer {
                    // Clamping stops the visual movement at the threshold. With threshold 176 and
                    // dragX 250, the card shifts 52.8px and rotates 3°. With dragX -88, it shifts
                    // -26.4px and rotates -1.5°.
                    val clamped = dragX.coerceIn(-threshold, threshold)
                    translationX = clamped * 0.30f
                    rotationZ = clamped / threshold * 3f
                }
                .pointerInput(pitch.id, threshold) {
                    // Only onDragEnd can fire an action, and it decides from dragX at release.
                    // Every end or cancel path resets dragX to 0, so the card snaps back without
                    // animation.
                    detectHorizontalDragGestures(
                        onDragStart = { dragX = 0f },
                        onDragEnd = {
                            when {
                                // The comparisons include the threshold exactly. These are the
                                // same comparisons the hint text uses, so "Release to…" appears
                                // exactly when release would fire.
                                dragX >= threshold -> support()
                                dragX <= -threshold -> pass()
                            }
                            dragX = 0f
                        },
                        onDragCancel = { dragX = 0f },
                        onHorizontalDrag = { _, delta ->
                            dragX += delta
                        }
                    )
                }, shape = RoundedCornerShape(16.dp), color = c.panel) {
                // The scroll state is not keyed on pitch.id, unlike dragX and the requester, so
                // its position is kept if another pitch is shown in the same place.
                Column(modifier = Modifier.verticalScroll(scroll)) {
                    Box(Modifier.fillMaxWidth().height(180.dp)) {
                        // Drawn first so the badges and title sit on top of the graphic.
                        ReviewNeuralGraphic(Modifier.matchParentSize())
                        Row(Modifier.fillMaxWidth().padding(14.dp), Arrangement.SpaceBetween, Alignment.Top) {
                            ReviewBadge(if (isFeaturedSample) "SAMPLE PITCH" else "RECEIVED PITCH", c.accent)
                            // At most one of these shows, since dragX cannot be below -20 and
                            // above 20 at once.
                            if (dragX < -20f) ReviewBadge("PASS", c.pink)
                            if (dragX > 20f) ReviewBadge("SUPPORT", c.receiveSuccess)
                        }
                        Column(Modifier.align(Alignment.BottomStart).padding(horizontal = 16.dp, vertical = 10.dp)) {
                            if (isFeaturedSample) {
                                Text("BCI / IDENTITY", color = c.night, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
                                    modifier = Modifier.background(c.accent, RoundedCornerShape(20.dp)).padding(horizontal = 8.dp, vertical = 3.dp))
                            }
                            Text(pitch.title, color = c.receiveInk, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                    Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                        Spacer(Modifier.height(10.dp))
                        Row(Modifier.fillMaxWidth().background(c.night.copy(alpha = 0.45f), RoundedCornerShape(12.dp)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            if (isFeaturedSample) {
                                val pitchPortraitContext = LocalContext.current
                                // Loaded only when the featured sample is shown. Like the emblem,
                                // it falls back to no image on failure.
                                val portrait = remember {
                                    runCatching { pitchPortraitContext.assets.open("discovery/founder.png").use {
                                        BitmapFactory.decodeStream(it).asImageBitmap()
                                    } }.getOrNull()
                                }
                                if (portrait != null) {
                                    Image(
                                        bitmap = portrait,
                                        contentDescription = "Sample founder portrait",
                                        modifier = Modifier.size(50.dp).clip(RoundedCornerShape(12.dp)).border(1.dp, c.accent, RoundedCornerShape(12.dp)),
                                        contentScale = ContentScale.Crop
                                    )
                                    Spacer(Modifier.width(12.dp))
                                }
                            }
                            Column {
                                Text(pitch.founder, color = c.receiveInk, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                                Text(if (isFeaturedSample) "SAMPLE FOUNDER" else "FOUNDER", color = c.receiveMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        Column(Modifier.fillMaxWidth().background(c.high, RoundedCornerShape(10.dp)).padding(12.dp)) {
                            Text(
                                "THE PITCH",
                                color = c.accent,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                modifier = Modifier.bringIntoViewRequester(pitchSectionRequester)
                            )
                            Spacer(Modifier.height(6.dp))
                            Text(pitch.description, color = c.receiveInk, fontSize = 17.sp, lineHeight = 25.sp)
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        // The wording and colour follow dragX on every recomposition, so they change live while
        // the finger moves.
        Text(
            when {
                dragX <= -threshold -> "Release to pass"
                dragX >= threshold -> "Release to support"
                else -> "Swipe left to pass · right to support"
            },
            color = when {
                dragX <= -threshold -> c.pink
                dragX >= threshold -> c.receiveSuccess
                else -> c.receiveMuted
            },
            fontSize = 14.sp
        )
        Spacer(Modifier.height(10.dp))
        // Weights 1, 1.15 and 1 make the middle button wider, and its minimum height of 76dp makes
        // it the tallest of the three.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The middle action scrolls the card to the pitch text.
            Button(onClick = onPass, modifier = Modifier.weight(1f).heightIn(min = 68.dp), colors = ButtonDefaults.buttonColors(backgroundColor = c.panel, contentColor = c.pink), shape = RoundedCornerShape(12.dp)) {
                PassButtonLabel()
            }
            Button(
                onClick = { scope.launch { pitchSectionRequester.bringIntoView() } },
                modifier = Modifier.weight(1.15f).heightIn(min = 76.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = c.accent, contentColor = c.night),
                shape = RoundedCornerShape(12.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Sizes come from fractions of the 29dp canvas. The stroke widths and the
                    // corner radius are raw pixels, so they do not scale with density.
                    Canvas(modifier = Modifier.size(29.dp)) {
                        val stroke = 5f
                        val left = size.width * 0.17f
                        val top = size.height * 0.19f
                        val right = size.width * 0.76f
                        val bottom = size.height * 0.84f
                        val corner = 9f
                        // Each arc takes a start angle, a 90° sweep and a square 2*corner wide
                        // whose top-left is offset by corner, so the arc centres on that corner
                        // point.
                        drawArc(c.night, 180f, 90f, false, Offset(left - corner, top - corner), Size(corner * 2, corner * 2), style = Stroke(stroke, cap = StrokeCap.Round))
                        drawArc(c.night, 270f, 90f, false, Offset(left - corner, bottom - corner), Size(corner * 2, corner * 2), style = Stroke(stroke, cap = StrokeCap.Round))
                        drawArc(c.night, 0f, 90f, false, Offset(right - corner, bottom - corner), Size(corner * 2, corner * 2), style = Stroke(stroke, cap = StrokeCap.Round))
                        drawLine(c.night, Offset(left, top + corner), Offset(left, bottom - corner), stroke, StrokeCap.Round)
                        drawLine(c.night, Offset(left, bottom), Offset(right, bottom), stroke, StrokeCap.Round)
                        repeat(4) { index ->
                            val y = size.height * (0.39f + index * 0.14f)
                            drawLine(c.night, Offset(size.width * 0.30f, y), Offset(size.width * 0.66f, y), 3f, StrokeCap.Round)
                        }
                    }
                    Text("Read pitch", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Button(onClick = onSupport, modifier = Modifier.weight(1f).heightIn(min = 66.dp), colors = ButtonDefaults.buttonColors(backgroundColor = c.panel, contentColor = c.receiveSuccess), shape = RoundedCornerShape(12.dp)) {
                SupportButtonLabel()
            }
        }
    }
}

/**
 * Small monospace label on an 85%-opaque night pill, so it stays readable over the header graphic.
 */
@Composable
private fun ReviewBadge(label: String, color: Color) {
    Text(
        label,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.background(PitchColors.night.copy(alpha = 0.85f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 5.dp)
    )
}

@Composable
private fun ReviewNeuralGraphic(modifier: Modifier) {
    val c = PitchColors
    // Seed 88 gives the same 48 points on every run, and remember keeps them across
    // recompositions. Coordinates stay in the 0..1 range and are scaled to the canvas size at draw
    // time, so the layout fits any size.
    val nodes = remember {
        val random = Random(88)
        List(48) { Offset(random.nextFloat(), random.nextFloat()) }
    }
    Canvas(modifier.background(brush = Brush.verticalGradient(listOf(c.artNight, c.panel)))) {
        nodes.forEachIndexed { i, a ->
            val pa = Offset(a.x * size.width, a.y * size.height)
            // drop(i + 1) checks each pair once, which is 1128 checks for 48 nodes. Distance is
            // measured in the unit square, so a wide canvas stretches which links appear.
            nodes.drop(i + 1).forEach { b ->
                if ((a - b).getDistance() < 0.28f) drawLine(
                    if (i % 3 == 0) c.pink.copy(alpha = 0.20f) else c.accent.copy(alpha = 0.23f),
                    pa,
                    Offset(b.x * size.width, b.y * size.height),
                    strokeWidth = 1f
                )
            }
            // Indices 0, 3, 6 and so on are pink, the rest accent. Three circles of 14, 7 and
            // 2.5px radius at rising opacity form a glow around each node.
            val color = if (i % 3 == 0) c.pink else c.accent
            drawCircle(color.copy(alpha = 0.08f), 14f, pa)
            drawCircle(color.copy(alpha = 0.18f), 7f, pa)
            drawCircle(color, 2.5f, pa)
        }
        // Drawn after the nodes to fade them into the panel colour toward the bottom, where the
        // title text overlays the graphic.
        drawRect(brush = Brush.verticalGradient(listOf(Color.Transparent, c.panel)))
    }
}

/**
 * Text-only labels. They inherit their colours from the enclosing Button's contentColor.
 */
@Composable
private fun PassButtonLabel() = Text("Pass", fontSize = 14.sp, fontWeight = FontWeight.Bold)

@Composable
private fun SupportButtonLabel() = Text("Support", fontSize = 14.sp, fontWeight = FontWeight.Bold)
