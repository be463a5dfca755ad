package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/**
 * These top-level values create each FontFamily once, not on every recomposition.
 */
private val InspectionHeadingFont = FontFamily(Font(R.font.space_grotesk))

private val InspectionBodyFont = FontFamily(Font(R.font.inter))

private val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))

/**
 * Expansion state is keyed on deck.id, so showing a different deck starts collapsed again, while
 * the same deck keeps its state across recreation.
 */
@Composable
private fun InspectionFounder(deck: DemoPitchDeck) {
    // The founder details panel collapses by default; the caret sits immediately
    // after the CONTACT DETAILS label and expands the role, bio and business card.
    var contactDetailsExpanded by rememberSaveable(deck.id) { mutableStateOf(false) }

    // Clip comes before background so the gradient gets the rounded corners, and padding comes
    // after it so the gradient also fills the padded area. With three evenly spaced stops, the
    // first half stays flat inspectionPanel and the second half blends to accentSurface, running
    // diagonally from the top-left by default.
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
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Size comes before clip, so the 12dp corners apply to the 56dp box.
                InspectionImage(
                    deck.avatarAsset,
                    description = deck.founderName + ", fictional founder",
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                )
                // weight(1f) gives this column the width left after the 56dp image and the 12dp
                // gap, and the bio's ellipsis cuts off at that width.
                Column(Modifier.weight(1f)) {
                    Text(
                        deck.founderName, color = inspectionBody,
                        fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = InspectionHeadingFont, lineHeight = 26.sp,
                    )
                    // This is a one-line ellipsized preview. When expanded, the same bio is shown
                    // again in full at the bottom of the chip.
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
                        // Because clickable sits after clip and before padding, the ripple keeps
                        // the rounded shape and the padding counts as part of the tap target.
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

            // Role and bio come before the business card, and all three appear only while
            // expanded.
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
