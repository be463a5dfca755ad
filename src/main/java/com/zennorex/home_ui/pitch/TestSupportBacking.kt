/*
 * Turns a registry's test-network support report for one deck into a DeckBackingDisplay.
 * fetchTestSupportBacking issues the GET and hands the body to parseTestSupportBacking, which
 * rejects reports for another network, deck hash or activity generation. It then builds one
 * summary from the top-level periods and, when present, separate summaries for the support and
 * donations sub-objects.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.staticCompositionLocalOf
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

val LocalTestSupportBacking = staticCompositionLocalOf<Map<String, DeckBackingDisplay>?> { null }
val unavailableTestBacking = DeckBackingDisplay("—","—","—","—",-1,-1,-1,-1,"TEST SOL · UNAVAILABLE")

fun parseTestSupportBacking(raw: String, hash: String) = with(JSONObject(raw)) {
    // A mismatch on any of the three fields throws IllegalArgumentException, so a report for
    // another deck or an old generation is never shown.
    require(getString("network")=="surfpool" && getString("deckSha256")==hash && getString("activityGeneration")==FRESH_ACTIVITY_EPOCH)
    // optJSONObject yields null for a missing sub-object, so an absent support or donations block
    // leaves that field null.
    val total=summary(this); total.copy(support=optJSONObject("support")?.let(::summary), donations=optJSONObject("donations")?.let(::summary))
}

// Converts a period's lamports to a SOL amount and pairs it with the supporter count.
private fun period(o: JSONObject, name: String): Pair<String, Int> {
    val s = o.getJSONObject(name); val l = s.getString("lamports").toLong(); val supporters = s.getInt("supporters")
    require(l >= 0 && supporters >= 0 && s.getInt("payments") >= 0)
    // Lamports are read with scale 9, so 1500000000 becomes "1.5" and 2500 becomes "0.0000025";
    // zero takes its own branch and prints as "0.00".
    return (if (l == 0L) "0.00" else BigDecimal.valueOf(l, 9).stripTrailingZeros().toPlainString()) to supporters
}

private fun summary(o: JSONObject): DeckBackingDisplay {
    val total = period(o, "total"); val seven = period(o, "last7Days"); val month = period(o, "last30Days"); val year = period(o, "last365Days")
    return DeckBackingDisplay(total.first, seven.first, month.first, year.first, total.second, seven.second, month.second, year.second, "TEST SOL")
}

fun fetchTestSupportBacking(hash: String): DeckBackingDisplay {
    // Only a 64-character lowercase hex value is ever placed into the request path.
    require(hash.matches(Regex("[a-f0-9]{64}")))
    val base="https://registry.example/v1/decks/$hash"
    with(URL("$base/test-support").openConnection() as HttpURLConnection) {
        try {
            // Redirects are not followed, so any 3xx answer fails the status check below.
            connectTimeout=5000; readTimeout=5000; instanceFollowRedirects=false
            require(responseCode==200) { "Test support is temporarily unavailable" }
            return parseTestSupportBacking(inputStream.bufferedReader().use{it.readText()}, hash)
        } finally {
            disconnect()
        }
    }
}
