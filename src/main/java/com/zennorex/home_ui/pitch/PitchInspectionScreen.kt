/*
 * Renders the read-only inspection view of one pitch deck inside a dark Material theme, a Scaffold
 * top bar and a bottom bar supplied by the caller. The entry composable only wires the theme, the
 * bars and the callbacks, and hands the scaffold padding and every action to a content composable.
 * The other composables here draw the panels that content is built from: a telemetry strip with an
 * optional copyable deck UID, a founder card with a collapsible contact list, a snapping slide
 * carousel whose indicator dots follow the scroll position, and a backing panel. Small label,
 * symbol and image helpers give these panels one shared look.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.zennorex.home_ui.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.contentDescription
import kotlinx.coroutines.launch
import kotlin.math.abs
import androidx.compose.ui.semantics.heading
import java.util.Locale
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.foundation.Image
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Each font family wraps a single bundled font resource. The symbol family turns glyph strings
 * into icons through the Text calls in InspectionSymbol.
 */
private val InspectionHeadingFont = FontFamily(Font(R.font.space_grotesk))
private val InspectionBodyFont = FontFamily(Font(R.font.inter))
private val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))
private val InspectionSymbolFont = FontFamily(Font(R.font.material_symbols))
/**
 * Each color is a getter that reads PitchColors on every access, so it returns whatever
 * PitchColors holds at that moment rather than a value captured once at class load.
 */
private val inspectionBackground: Color get() = PitchColors.background
internal val inspectionNight: Color get() = PitchColors.night
private val inspectionPanel: Color get() = PitchColors.panel
private val inspectionLow: Color get() = PitchColors.low
internal val inspectionHigh: Color get() = PitchColors.high
internal val inspectionCyan: Color get() = PitchColors.accent
private val inspectionWhite: Color get() = PitchColors.ink
private val inspectionBody: Color get() = PitchColors.body
private val inspectionMuted: Color get() = PitchColors.outline
private val inspectionSecondaryText: Color get() = PitchColors.muted
internal val inspectionPink: Color get() = PitchColors.softPink
private val inspectionLime: Color get() = PitchColors.softSuccess

/**
 * Every callback has the same type, () -> Unit, and they are passed to PitchInspectionContent by
 * position. Reordering parameters on either side compiles cleanly but silently swaps actions. Only
 * onBack reaches the top bar; the rest go to the content.
 */
@Composable
fun PitchInspectionScreen(
    deck: DemoPitchDeck,
    onBack: () -> Unit,
    onPass: () -> Unit,
    onSupport: () -> Unit,
    isOwnPitch: Boolean = false,
    onSendOwnPitch: () -> Unit = {},
    onManageOwnPitch: () -> Unit = {},
    onEditVideo: () -> Unit = {},
    onCreatePitch: () -> Unit = {},
    onReceivingWallet: () -> Unit = {},
    onShareQr: () -> Unit = {},
    onSharePitch: () -> Unit = {},
    onDonate: () -> Unit = {},
    bottomBar: @Composable () -> Unit = {}
) {
    // Only five palette slots are overridden; any other slot keeps the darkColors default.
    MaterialTheme(
        colors = darkColors(
            primary = inspectionCyan,
            background = inspectionBackground,
            surface = inspectionPanel,
            onPrimary = inspectionNight,
            onSurface = inspectionBody
        )
    ) {
        // The padding the Scaffold reports is forwarded to the content so it is not drawn under
        // the top or bottom bar.
        Scaffold(
            topBar = { PitchInspectionTopBar(onBack, isOwnPitch, deck) },
            bottomBar = bottomBar,
            backgroundColor = inspectionBackground
        ) { padding ->
            PitchInspectionContent(
                padding,
                deck,
                isOwnPitch,
                onCreatePitch,
                onEditVideo,
                onSendOwnPitch,
                onSupport,
                onDonate,
                onSharePitch,
                onShareQr,
                onReceivingWallet,
                onManageOwnPitch,
                onPass
            )
        }
    }
}

// Telemetry panel of the inspection screen: deck origin, slide count and, for a
// saved hosted link, the deck UID with a copy-to-clipboard control.
@Composable
internal fun InspectionTelemetry(deck: DemoPitchDeck) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // Keyed on deck.id, so the saved link is looked up once per deck and again only when a
    // different deck is shown. A link saved while this deck stays on screen does not appear until
    // recomposition with a new key.
    val hostedLink = remember(deck.id) { HostedPitchConfig.savedLink(context, deck.id) }
    // Shares the deck.id key, so the COPIED state resets to COPY UID whenever another deck is
    // inspected.
    var linkCopied by remember(deck.id) { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(inspectionNight, RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The IMPORT- id prefix is the only test for a deck stored on the device; the same
            // test picks the content label below, so the two lines always agree.
            InspectionLabel(
                text = if (deck.id.startsWith("IMPORT-")) {
                    "● SAVED ON THIS PHONE"
                } else {
                    "● READY-MADE PRESENTATION"
                },
                color = inspectionLime,
            )
            InspectionLabel(
                text = "${deck.slides.size} SLIDES",
                color = inspectionCyan,
                modifier = Modifier
                    .background(inspectionHigh, RoundedCornerShape(4.dp))
                    .padding(4.dp),
            )
        }
        InspectionLabel(
            text = if (deck.id.startsWith("IMPORT-")) "FOUNDER-SUPPLIED CONTENT" else "FICTIONAL PITCH CONTENT",
            color = inspectionMuted,
        )
        // The whole UID row is omitted when savedLink returns null.
        hostedLink?.let { link ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Only the first 16 characters are shown, then an ellipsis. A value shorter than
                // 16 characters is shown whole but still gets the ellipsis.
                Text(
                    "DECK UID · ${link.sha256.take(16)}…",
                    modifier = Modifier.weight(1f),
                    color = inspectionCyan,
                    fontFamily = InspectionMonoFont,
                    fontSize = 11.sp,
                )
                // The full sha256 value is copied, not the truncated text. The flag stays true for
                // this deck once set.
                TextButton(onClick = {
                    clipboard.setText(AnnotatedString(link.sha256))
                    linkCopied = true
                }) {
                    Text(if (linkCopied) "COPIED" else "COPY UID")
                }
            }
        }
    }
}

@Composable
internal fun InspectionFounder(deck: DemoPitchDeck) {
    // The founder details panel collapses by default; the caret sits immediately
    // after the CONTACT DETAILS label and expands the role, bio and business card.
    var contactDetailsExpanded by rememberSaveable(deck.id) { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                Brush.linearGradient(
                    listOf(inspectionPanel, inspectionPanel, PitchColors.accentSurface),
                ),
            )
            .padding(16.dp),
    ) {
        // The category badge sits above the company name.
        InspectionLabel(
            deck.category,
            PitchColors.softAccent,
            modifier = Modifier
                .background(inspectionHigh, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
        )

        Text(
            deck.name,
            Modifier
                .padding(top = 8.dp)
                .semantics(mergeDescendants = false) {},
            inspectionWhite,
            fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = InspectionHeadingFont,
            letterSpacing = (-0.3).sp, lineHeight = 36.sp,
        )

        // The hook doubles as the company's one-line catchphrase, shown small in muted
        // caption text directly underneath the name.
        Text(
            deck.hook, Modifier.padding(top = 4.dp), inspectionMuted,
            fontSize = 12.sp, fontFamily = InspectionBodyFont, lineHeight = 16.sp,
        )

        // A small inset chip holds the founder's headshot + name + bio + the carets
        // that expand/collapse CONTACT DETAILS and the business-card list.
        Column(
            Modifier.fillMaxWidth().padding(top = 16.dp)
                .background(inspectionLow, RoundedCornerShape(8.dp)).padding(8.dp),
        ) {
            // Avatar on the left; the weighted column takes the rest of the width, so a long name
            // wraps instead of pushing the avatar off.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                InspectionImage(
                    deck.avatarAsset,
                    description = deck.founderName + ", fictional founder",
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                )
                Column(Modifier.weight(1f)) {
                    Text(
                        deck.founderName, color = inspectionBody,
                        fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = InspectionHeadingFont, lineHeight = 26.sp,
                    )
                    // This collapsed bio is cut to one ellipsized line. The full text repeats
                    // below once the section is expanded.
                    Text(
                        deck.founderBio, color = inspectionMuted,
                        fontSize = 12.sp, fontFamily = InspectionBodyFont, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, lineHeight = 16.sp,
                    )
                    // CONTACT DETAILS label followed immediately by a down caret (▾). Tapping
                    // anywhere in the row toggles the role/bio/business-card section beneath.
                    Row(
                        Modifier.padding(top = 6.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(inspectionHigh)
                            .clickable { contactDetailsExpanded = !contactDetailsExpanded }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A leading symbol sits before the label, and the state caret follows it.
                        InspectionSymbol("\uF22E", inspectionCyan, 12)
                        Spacer(Modifier.width(4.dp))
                        InspectionLabel(
                            if (contactDetailsExpanded) "HIDE CONTACT DETAILS" else "CONTACT DETAILS",
                            color = inspectionMuted,
                        )
                        InspectionSymbol(
                            if (contactDetailsExpanded) "\uE5CE" else "\uE5CF", // expand_less / expand_more
                            inspectionCyan, 14,
                        )
                    }
                }
            }

            // Both blocks test the same flag, so the order on screen is fixed: role, full bio,
            // then the contact rows.
            if (contactDetailsExpanded) {
                Text(
                    deck.founderRole, Modifier.padding(top = 8.dp), inspectionCyan,
                    fontSize = 11.sp, fontFamily = InspectionMonoFont, lineHeight = 16.sp,
                )
                Text(
                    deck.founderBio, Modifier.padding(vertical = 8.dp), inspectionMuted,
                    fontSize = 12.sp, fontFamily = InspectionBodyFont, lineHeight = 16.sp,
                )
            }
            if (contactDetailsExpanded) {
                InspectionContacts(deck.businessCard)
            }
        }
    }
}

@Composable
private fun InspectionContacts(card: FounderBusinessCard) {
    val clipboard = LocalClipboardManager.current
    // Holds the label of the last tapped contact, or null. InspectionContacts leaves the
    // composition when the section collapses, so this resets on every re-expand.
    var copied by remember { mutableStateOf<String?>(null) }
    // The six fixed entries always come first in this order. otherSocialLinks follows in its own
    // iteration order, and each of its items must be a label/value pair to fit this list.
    val contacts = listOf(
        "Email" to card.email,
        "Phone" to card.phone,
        "Website" to card.website,
        "Facebook" to card.facebook,
        "TikTok" to card.tiktok,
        "Instagram" to card.instagram,
    ) + card.otherSocialLinks.toList()

    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // Each non-blank contact is a row that copies its value to the clipboard when tapped
        contacts.filter { it.second.isNullOrBlank().not() }.forEach { (label, value) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(inspectionNight)
                    .clickable {
                        // The filter above already dropped null and blank values, so the non-null
                        // assertion holds for every row built here.
                        clipboard.setText(AnnotatedString(value!!))
                        copied = label
                    }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    InspectionLabel(label.uppercase(), inspectionMuted)
                    Text(value!!, color = inspectionWhite, fontSize = 14.sp, fontFamily = InspectionBodyFont, lineHeight = 20.sp)
                }
                InspectionSymbol("\uE14D", inspectionCyan, 20, "Copy $label")
            }
        }
        // Checked over the full list, which always has at least the six fixed entries, so this
        // shows only when every value, extra links included, is null or blank.
        if (contacts.all { it.second.isNullOrBlank() }) {
            Text("No contact details provided.", color = inspectionMuted, fontSize = 14.sp, fontFamily = InspectionBodyFont)
        }
        // Shows a single confirmation for the latest copy only, for example "Phone copied" after
        // tapping the phone row.
        copied?.let { Text("$it copied", color = inspectionLime, fontSize = 12.sp, fontFamily = InspectionBodyFont) }
    }
}

// Inspection carousel: a snapping row of slide cards with a position label and one indicator per slide.
@Composable
internal fun InspectionCarousel(deck: DemoPitchDeck) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Index of the visible item whose center is closest to the viewport center.
    val currentIndex by remember {
        // Recomputed whenever the scroll layout changes, but it only triggers recomposition when
        // the chosen index changes. Example: viewport 0..1000 gives a center of 500. An item at
        // offset 40 with size 860 has its center at 470, distance 30. The next item at offset 908
        // is centered at 1338, distance 838, so the first item wins. With no visible items, for
        // example an empty deck, the index falls back to 0.
        derivedStateOf {
            val layout = listState.layoutInfo
            val viewportCenter = (layout.viewportStartOffset + layout.viewportEndOffset) / 2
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
            // Both numbers are zero-padded to two digits. Index 0 of 7 slides reads "01 / 07";
            // from 10 upward padding has no effect.
            InspectionLabel(
                "${(currentIndex + 1).toString().padStart(2, '0')} / ${deck.slides.size.toString().padStart(2, '0')}",
                inspectionMuted,
            )
        }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Cards take 86% of the available width, so part of the next card stays visible. At
            // 400dp each card is 344dp, and after the 8dp gap 48dp of the neighbour shows.
            val cardWidth = maxWidth * 0.86f
            // Built from the same list state, so a fling settles on an item boundary instead of
            // stopping between cards.
            val snapBehavior = rememberSnapFlingBehavior(listState)
            LazyRow(
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                flingBehavior = snapBehavior,
            ) {
                itemsIndexed(deck.slides) { index, slide ->
                    InspectionSlide(slide = slide, index = index, total = deck.slides.size, modifier = Modifier.width(cardWidth))
                }
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One dot per slide, the same count as the cards. The outer box is larger than the
            // visible pill, which widens the tap target.
            deck.slides.forEachIndexed { index, _ ->
                val dotWidth = if (index == currentIndex) 26.dp else 12.dp
                // animateScrollToItem suspends, so it runs in the remembered coroutine scope. The
                // highlight then moves through currentIndex as the scroll lands, not at the moment
                // of the tap.
                Box(
                    modifier = Modifier
                        .size(dotWidth, 10.dp)
                        .semantics { contentDescription = "Read slide ${index + 1}" }
                        .clickable { coroutineScope.launch { listState.animateScrollToItem(index) } },
                    contentAlignment = Alignment.Center,
                ) {
                    // The active dot stretches to a 20dp pill in the accent color; the others stay
                    // 6dp in the raised color.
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

// Panel with the deck's backing totals per period and a note on where the backing comes from.
@Composable
internal fun InspectionBacking(deck: DemoPitchDeck) {
    // Confirmed and test backing come from composition locals that an ancestor provides.
    // deckBackingDisplay merges them with the deck into ready-formatted strings and counts.
    val confirmedSupport = LocalConfirmedSupport.current
    val testSupportBacking = LocalTestSupportBacking.current
    val backing = deckBackingDisplay(deck, confirmedSupport, testSupportBacking)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(inspectionLow, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            InspectionSymbol(
                glyph = "\uebcb",
                color = inspectionCyan,
                size = 18,
            )
            Text(
                text = "Deck Backing",
                modifier = Modifier.weight(1f),
                color = inspectionBody,
                fontFamily = InspectionMonoFont,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            InspectionLabel(
                text = backing.unitLabel,
                color = inspectionLime,
                modifier = Modifier
                    .background(inspectionHigh, RoundedCornerShape(4.dp))
                    .padding(4.dp),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(inspectionPanel, RoundedCornerShape(4.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InspectionBackingMetric(
                label = "TOTAL BACKED",
                amount = backing.total,
                supporters = backing.supporters,
                color = inspectionWhite,
                modifier = Modifier.weight(1f),
            )
            InspectionBackingMetric(
                label = "LAST 7 DAYS",
                amount = backing.week,
                supporters = backing.weekSupporters,
                color = inspectionLime,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(inspectionNight, RoundedCornerShape(4.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InspectionBackingMetric(
                label = "LAST 30 DAYS",
                amount = backing.month,
                supporters = backing.monthSupporters,
                color = inspectionCyan,
                modifier = Modifier.weight(1f),
            )
            InspectionBackingMetric(
                label = "LAST 365 DAYS",
                amount = backing.year,
                supporters = backing.yearSupporters,
                color = inspectionPink,
                modifier = Modifier.weight(1f),
            )
        }
        BackingBreakdownTiles(backing)
        InspectionLabel(
            text = when {
                // The TEST SOL prefix is checked before the exact DEVNET SOL match. Any other unit
                // label, including an empty one, falls through to the no-support note.
                backing.unitLabel.startsWith("TEST SOL") -> "PRIVATE TEST NETWORK \u00b7 NO REAL FUNDS"
                backing.unitLabel == "DEVNET SOL" -> "CONFIRMED DEVNET BACKING"
                else -> "NO CONFIRMED SUPPORT"
            },
            color = inspectionMuted,
        )
    }
}

// Stacks a label, the backed amount and the contributor count; a negative count means it is unavailable.
@Composable
private fun InspectionBackingMetric(label: String, amount: String, supporters: Int, color: Color, modifier: Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        InspectionLabel(label, inspectionMuted)
        Text(amount, color = color, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = InspectionHeadingFont, lineHeight = 28.sp)
        // Any negative count reads Unavailable; zero still reads "0 contributors".
        InspectionLabel(if (supporters < 0) "Unavailable" else "$supporters contributors", inspectionCyan)
    }
}

// Lays out one pitch slide with its section label, counter, title, body and
// optional evidence row.
@Composable
internal fun InspectionSlide(
    slide: DemoPitchSlide,
    index: Int,
    total: Int,
    modifier: Modifier = Modifier
) {
    // The accent cycles by slide position: index 0 pink, 1 soft accent, 2 lime, then 3 pink again.
    // Every slide's label and evidence label share that color.
    val accent = when (index % 3) {
        0 -> inspectionPink
        1 -> PitchColors.softAccent
        else -> inspectionLime
    }

    Column(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .background(inspectionHigh)
            .padding(16.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Produces text like "SLIDE 03 // MARKET". Locale.ROOT keeps the uppercasing the same
            // on every device locale, so characters such as the Turkish dotted i do not change.
            InspectionLabel(
                "SLIDE ${(index + 1).toString().padStart(2, '0')} // ${slide.section.uppercase(Locale.ROOT)}",
                color = accent,
                modifier = Modifier
                    .weight(1f)
                    .background(inspectionNight, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
            // This counter is not padded, unlike the label beside it, so the third of ten reads "3
            // / 10".
            InspectionLabel(
                "${index + 1} / $total",
                color = inspectionMuted,
                modifier = Modifier.padding(start = 8.dp, top = 4.dp)
            )
        }

        Text(
            slide.title,
            color = inspectionWhite,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = InspectionHeadingFont,
            lineHeight = 26.sp,
            modifier = Modifier
                .padding(top = 8.dp)
                .semantics { heading() }
        )
        Text(
            slide.body,
            color = inspectionMuted,
            fontSize = 12.sp,
            fontFamily = InspectionBodyFont,
            lineHeight = 18.sp,
            modifier = Modifier.padding(top = 8.dp)
        )

        // The row appears when either side has text. A blank side then renders an empty label that
        // still takes half the width.
        if (slide.evidenceLabel.isNotBlank() || slide.evidenceValue.isNotBlank()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .background(inspectionNight, RoundedCornerShape(4.dp))
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                InspectionLabel(
                    slide.evidenceLabel,
                    color = accent,
                    modifier = Modifier.weight(1f)
                )
                InspectionLabel(
                    slide.evidenceValue,
                    color = inspectionSecondaryText,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

// Font families and the small composables that draw the inspection image,
// label and symbol, plus a glow modifier.
@Composable
internal fun InspectionImage(asset: String, description: String, modifier: Modifier) {
    // A bare file name is looked up under discovery/, so "founder.png" becomes
    // "discovery/founder.png". Any path with a slash, such as "avatars/a.png", is used as given.
    val resolvedAsset = if (asset.contains('/')) asset else "discovery/$asset"
    val context = LocalContext.current
    // Decoding happens on the composition thread and is remembered per resolved path, so each
    // image is decoded once while it stays in the composition. use closes the asset stream after
    // decoding.
    val bitmap = remember(resolvedAsset) {
        context.assets.open(resolvedAsset).use { BitmapFactory.decodeStream(it).asImageBitmap() }
    }
    Image(
        bitmap = bitmap,
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * The small monospace caption style shared by every badge and status line in this file. Callers
 * pass text already uppercased where needed.
 */
@Composable
private fun InspectionLabel(text: String, color: Color, modifier: Modifier = Modifier) {
    Text(
        text = text,
        color = color,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = InspectionMonoFont,
        lineHeight = 12.sp,
        letterSpacing = 0.5.sp,
        modifier = modifier,
    )
}

/**
 * Draws an icon as one glyph in the symbol font. The box is size dp square and the font is size
 * sp, so the glyph fills it.
 */
@Composable
private fun InspectionSymbol(glyph: String, color: Color, size: Int, description: String? = null) {
    // A content description is attached only when one is passed, as the copy buttons do for "Copy
    // Email"; without one no semantics modifier is added.
    val symbolModifier = Modifier
        .size(size.dp)
        .then(if (description == null) Modifier else Modifier.semantics { contentDescription = description })

    Text(
        text = glyph,
        color = color,
        fontFamily = InspectionSymbolFont,
        fontSize = size.sp,
        lineHeight = size.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        modifier = symbolModifier,
    )
}

private fun Modifier.inspectionGlow(color: Color, radius: Float): Modifier =
    drawBehind {
        val paint = Paint().apply {
            this.color = color.copy(alpha = 0.5f).toArgb()
            maskFilter = BlurMaskFilter(radius * density, BlurMaskFilter.Blur.NORMAL)
        }
        this.drawContext.canvas.nativeCanvas.drawRoundRect(
            0f,
            0f,
            size.width,
            size.height,
            8.dp.toPx(),
            8.dp.toPx(),
            paint,
        )
    }

/** Top bar: back, whose deck this is, and the deck's name. */
@Composable
private fun PitchInspectionTopBar(onBack: () -> Unit, isOwnPitch: Boolean, deck: DemoPitchDeck) {
    androidx.compose.material.TopAppBar(
        title = {
            Column {
                // The caption switches on isOwnPitch, and the deck name below is cut to a single
                // line so the bar keeps its height.
                InspectionLabel(if (isOwnPitch) "MY PITCH" else "PITCH DECK", inspectionCyan)
                Text(deck.name, color = inspectionWhite, fontFamily = InspectionHeadingFont, fontSize = 18.sp, maxLines = 1)
            }
        },
        navigationIcon = {
            androidx.compose.material.IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts.
                androidx.compose.material.Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = inspectionCyan)
            }
        },
        backgroundColor = inspectionNight,
    )
}
