/*
 * Shows an AI review object as text in a column. A header names the provider and model, followed
 * by the title and summary, then three lines for each finding. Missing fields render as empty text
 * rather than failing.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.json.JSONObject

/** A returned review: which provider and model wrote it, its summary, then one line per finding. */
@Composable
internal fun ReviewResult(review: JSONObject, codeFont: FontFamily, bodyFont: FontFamily, provider: String, model: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("AI REVIEW // $provider · $model", color = PitchColors.accent, fontSize = 12.sp, fontFamily = codeFont)
        Text(review.optString("title"), color = PitchColors.ink, fontSize = 18.sp, fontFamily = bodyFont)
        Text(review.optString("summary"), color = PitchColors.body, fontFamily = bodyFont)
        // optJSONArray is null when findings is absent or not an array, and in either case no
        // findings are shown.
        val findings = review.optJSONArray("findings")
        if (findings != null) for (i in 0 until findings.length()) {
            // getJSONObject throws if an element is not an object, which ends composition of this
            // review with an exception.
            val finding = findings.getJSONObject(i)
            // Locale.US keeps the uppercasing independent of the device language. For example,
            // severity "high", slide 3 and title "Pricing" produce "HIGH · SLIDE 3 · Pricing".
            Text("${finding.optString("severity").uppercase(Locale.US)} · SLIDE ${finding.optString("slide")} · ${finding.optString("title")}", color = PitchColors.accent, fontSize = 12.sp, fontFamily = codeFont)
            Text(finding.optString("evidence"), color = PitchColors.muted, fontFamily = bodyFont)
            Text(finding.optString("recommendation"), color = PitchColors.body, fontFamily = bodyFont)
        }
    }
}
