/*
 * One-time resets, each guarded by a FRESH_ACTIVITY_EPOCH flag kept in the store it changes.
 * resetReceivedActivityOnce first removes "passed" from whole_deck_decisions, then clears opened
 * and decision on every stored pitch. resetPaymentActivityOnce archives the ledger before emptying
 * its records. Each flag is committed with its change, and a failed commit throws
 * IllegalStateException through check.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the flag key in every store touched here. Changing the value would make the resets run
 * again.
 */
const val FRESH_ACTIVITY_EPOCH = "freshActivity20261007"

fun resetReceivedActivityOnce(
    context: Context,
    preferences: SharedPreferences
) {
    val decisions = context.getSharedPreferences("whole_deck_decisions", Context.MODE_PRIVATE)
    // Short-circuits when the flag is already set. Otherwise the removal and the flag are
    // committed together, synchronously.
    check(
        decisions.getBoolean(FRESH_ACTIVITY_EPOCH, false) ||
            decisions.edit()
                .remove("passed")
                .putBoolean(FRESH_ACTIVITY_EPOCH, true)
                .commit()
    )

    if (preferences.getBoolean(FRESH_ACTIVITY_EPOCH, false)) return
    check(
        preferences.edit()
            .putString(
                "pitches",
                clearedReceivedActivity(preferences.getString("pitches", "[]") ?: "[]")
            )
            .putBoolean(FRESH_ACTIVITY_EPOCH, true)
            .commit()
    )
}

fun clearedReceivedActivity(raw: String): String {
    val pitches = JSONArray(raw)
    for (index in 0 until pitches.length()) {
        // Every element must be a JSON object, or a JSONException is thrown. Fields other than
        // these two are kept as they are.
        pitches.getJSONObject(index).apply {
            put("opened", false)
            put("decision", JSONObject.NULL)
        }
    }
    return pitches.toString()
}

fun resetPaymentActivityOnce(preferences: SharedPreferences) {
    if (preferences.getBoolean(FRESH_ACTIVITY_EPOCH, false)) return

    val activity = preferences.getString("ledger", """{"pending":[],"records":[]}""")!!
    val cleared = clearedPaymentActivity(activity)
    // The original ledger text is saved under an archive key in the same commit as the cleared
    // ledger.
    check(
        preferences.edit()
            .putString("archive_$FRESH_ACTIVITY_EPOCH", activity)
            .putString("ledger", cleared)
            .putBoolean(FRESH_ACTIVITY_EPOCH, true)
            .commit()
    )
}

fun clearedPaymentActivity(raw: String): String = JSONObject(raw).run {
    // Both arrays are read so that a ledger missing either one throws before anything is written.
    // The pending array stays unchanged.
    getJSONArray("pending")
    getJSONArray("records")
    put("records", JSONArray())
    toString()
}
