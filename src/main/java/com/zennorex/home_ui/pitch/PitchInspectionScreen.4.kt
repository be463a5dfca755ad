package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

@Composable
private fun InspectionContacts(card: FounderBusinessCard) {
    val clipboard = LocalClipboardManager.current
    // Holds the label of the most recent copy only. It is never cleared, and because it uses
    // remember rather than rememberSaveable it resets when the composition is recreated.
    var copied by remember { mutableStateOf<String?>(null) }
    // The six fixed fields always come first, in this order, followed by the extra social links.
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
                    .background(InspectionNight)
                    .clickable {
                        // The filter above drops null and blank values, so the non-null assertion
                        // cannot fail here.
                        clipboard.setText(AnnotatedString(value!!))
                        copied = label
                    }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Weight lets long values wrap while the copy icon keeps its place at the row's
                // end.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    InspectionLabel(label.uppercase(), InspectionMuted)
                    Text(value!!, color = InspectionWhite, fontSize = 14.sp, fontFamily = InspectionBodyFont, lineHeight = 20.sp)
                }
                InspectionSymbol("\uE14D", InspectionCyan, 20, "Copy $label")
            }
        }
        // The list always holds the six fixed entries, so this checks for blank values rather than
        // an empty list.
        if (contacts.all { it.second.isNullOrBlank() }) {
            Text("No contact details provided.", color = InspectionMuted, fontSize = 14.sp, fontFamily = InspectionBodyFont)
        }
        copied?.let { Text("$it copied", color = InspectionLime, fontSize = 12.sp, fontFamily = InspectionBodyFont) }
    }
}

private val InspectionBodyFont = FontFamily(Font(R.font.inter))
