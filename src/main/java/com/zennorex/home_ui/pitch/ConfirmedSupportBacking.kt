/*
 * Builds the display figures for a deck's backing from confirmed support records. Compose UI reads
 * the records through a composition local that defaults to an empty list. deckBackingDisplay keeps
 * the deck's matching records and summarizes them into total, 7-, 30- and 365-day amounts and
 * supporter counts.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalConfirmedSupport: ProvidableCompositionLocal<List<ConfirmedSupport>> =
    staticCompositionLocalOf { emptyList() }

fun deckBackingDisplay(
    deck: DemoPitchDeck,
    confirmations: List<ConfirmedSupport>,
    testBacking: Map<String, DeckBackingDisplay>? = null
): DeckBackingDisplay {
    // A supplied test map wins outright, and confirmations are then ignored. A deck missing from
    // the map gets unavailableTestBacking.
    testBacking?.let { return it[deck.id] ?: unavailableTestBacking }
    // Only devnet SOL confirmations for this deck count towards its backing.
    val actual = confirmations.filter {
        it.pitchId == deck.id && it.network == "solana:devnet" && it.asset == "SOL"
    }
    if (actual.isNotEmpty()) {
        val summary = summarizeSupportTraction(actual, deck.id, "solana:devnet", "SOL", System.currentTimeMillis())
        return DeckBackingDisplay(
            total = solAmount(summary.total.amountAtomic),
            week = solAmount(summary.last7Days.amountAtomic),
            month = solAmount(summary.last30Days.amountAtomic),
            year = solAmount(summary.last365Days.amountAtomic),
            supporters = summary.total.uniqueSupporterCount,
            weekSupporters = summary.last7Days.uniqueSupporterCount,
            monthSupporters = summary.last30Days.uniqueSupporterCount,
            yearSupporters = summary.last365Days.uniqueSupporterCount,
            unitLabel = "DEVNET SOL",
        )
    }
    // Reached when nothing matches, including an empty list, so every amount reads 0.00 and every
    // count is 0.
    return DeckBackingDisplay("0.00", "0.00", "0.00", "0.00", 0, 0, 0, 0, "NO SUPPORT YET")
}
