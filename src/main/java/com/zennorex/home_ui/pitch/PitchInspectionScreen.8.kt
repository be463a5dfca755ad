package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import java.util.Locale

internal val InspectionHeadingFont = FontFamily(Font(R.font.space_grotesk))
private val InspectionBodyFont = FontFamily(Font(R.font.inter))

// Lays out one pitch slide with its section label, counter, title, body and
// optional evidence row.
@Composable
internal fun InspectionSlide(
    slide: DemoPitchSlide,
    index: Int,
    total: Int,
    modifier: Modifier = Modifier
) {
    // Accent colours cycle every three slides: index 0 is pink, 1 the soft accent, 2 lime, and 3
    // pink again. A negative index leaves a negative remainder and falls to lime.
    val accent = when (index % 3) {
        0 -> inspectionPink
        1 -> PitchColors.softAccent
        else -> inspectionLime
    }

    // Clipping before the background gives the fill rounded corners.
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
            // The slide number is padded to two digits, so index 0 shows "01" and index 11 shows
            // "12". Locale.ROOT keeps the device locale from changing how the section is
            // uppercased.
            InspectionLabel(
                "SLIDE ${(index + 1).toString().padStart(2, '0')} // ${slide.section.uppercase(Locale.ROOT)}",
                color = accent,
                modifier = Modifier
                    .weight(1f)
                    .background(inspectionNight, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
            InspectionLabel(
                "${index + 1} / $total",
                color = inspectionMuted,
                modifier = Modifier.padding(start = 8.dp, top = 4.dp)
            )
        }

        // Heading semantics let screen readers jump between slide titles.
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

        // The row appears when either side has text, so one half may be empty.
        if (slide.evidenceLabel.isNotBlank() || slide.evidenceValue.isNotBlank()) {
            // The top padding comes before the background, so the gap sits outside the dark box
            // and the 8dp padding sits inside it.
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
