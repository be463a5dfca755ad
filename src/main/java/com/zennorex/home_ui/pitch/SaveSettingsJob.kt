/*
 * Runs a settings save on Dispatchers.IO and applies the outcome to the form. On success the
 * returned snapshot refills the form fields, and interests and goals are stored in local
 * preferences. On failure an error message is shown. These updates, and clearing busy, happen only
 * while the screen is active and the generation still matches the one read when the save began.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class SaveSettingsJob(
	val requestGeneration: Int,
	val api: PitchAgentClient,
	val config: JSONObject,
	val local: EventPreferences,
	val categories: List<String>,
	val active: MutableState<Boolean>,
	val generation: MutableState<Int>,
	val snapshot: MutableState<JSONObject?>,
	val enabled: MutableState<Boolean>,
	val discovery: MutableState<Boolean>,
	val exchange: MutableState<Boolean>,
	val examples: MutableState<Boolean>,
	val provider: MutableState<String>,
	val interests: MutableState<String>,
	val goals: MutableState<String>,
	val error: MutableState<String?>,
	val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

	override suspend operator fun invoke(scope: CoroutineScope) {
		runCatching {
			// Any exception thrown by the save goes to onFailure instead of leaving the coroutine.
			withContext(Dispatchers.IO, SaveConfigCall(api, config))
		}.onSuccess { saved ->
			// Results are only applied while the screen is active and no newer request was started
			if (active.value && generation.value == requestGeneration && api.current()) {
				snapshot.apply {
					applySnapshot(
						enabled,
						discovery,
						exchange,
						examples,
						provider,
						interests,
						goals,
						saved,
					)
				}
				// Interests come from the list that was sent, not from the server's reply, and the
				// current matchesOnly value is kept. Goals come from goals.value, which
				// applySnapshot has just set.
				local.saveInterests(categories.toSet(), local.matchesOnly)
				local.topics = goals.value
			}
		}.onFailure {
			if (
				active.value &&
				generation.value == requestGeneration
			) {
				error.value =
					"Could not save settings. Reload if another device changed them."
			}
		}

		// Busy is cleared after either outcome. A job that is stale, or whose screen is no longer
		// active, leaves busy alone so a newer save keeps its working label.
		if (active.value && generation.value == requestGeneration) {
			busy.value = false
		}
	}
}

// Shows the saved snapshot and sets the form's fields from the config the server kept.
private fun MutableState<JSONObject?>.applySnapshot(
	enabled: MutableState<Boolean>,
	discovery: MutableState<Boolean>,
	exchange: MutableState<Boolean>,
	examples: MutableState<Boolean>,
	provider: MutableState<String>,
	interests: MutableState<String>,
	goals: MutableState<String>,
	saved: JSONObject,
) {
	value = saved
	val config = saved.getJSONObject("config")
	enabled.value = config.getBoolean("enabled")
	discovery.value = config.getBoolean("discoverable")
	exchange.value = config.getBoolean("exchangeEnabled")
	examples.value = config.getBoolean("includeExamples")
	provider.value = config.getString("provider")
	val preferences = config.getJSONObject("preferences")
	val categories = preferences.getJSONArray("interests")
	// The array is joined back into the comma-separated text the form edits, so [a, b] becomes "a,
	// b".
	interests.value = (0 until categories.length()).joinToString(", ") { categories.getString(it) }
	goals.value = preferences.getString("goals")
}
