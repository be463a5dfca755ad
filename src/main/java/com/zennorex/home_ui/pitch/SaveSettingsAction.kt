/*
 * Checks the settings form and starts a save in the background. It builds a config from a copy of
 * the last loaded snapshot's config with the form values laid over it. It then marks the screen
 * busy, clears any error and launches a SaveSettingsJob in the given scope, passing the generation
 * read before launch so the job can ignore its result once a newer request has started.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class SaveSettingsAction(
	private val client: PitchAgentClient?,
	private val scope: CoroutineScope,
	private val snapshot: MutableState<JSONObject?>,
	private val interests: MutableState<String>,
	private val error: MutableState<String?>,
	private val enabled: MutableState<Boolean>,
	private val discovery: MutableState<Boolean>,
	private val exchange: MutableState<Boolean>,
	private val examples: MutableState<Boolean>,
	private val provider: MutableState<String>,
	private val goals: MutableState<String>,
	private val generation: MutableState<Int>,
	private val busy: MutableState<Boolean>,
	private val local: EventPreferences,
	private val active: MutableState<Boolean>,
) : () -> Unit {

	override fun invoke() {
		// Without a client or a loaded snapshot the call does nothing, and busy and error stay as
		// they were.
		val api = client ?: return
		val saved = snapshot.value ?: return
		// For example, " a, b,,a " splits, trims, drops blanks and removes duplicates to give [a,
		// b].
		val categories = interests.value.split(',')
			.map { it.trim() }.filter { it.isNotBlank() }.distinct()
		// The limits are checked after duplicates are removed, so 25 entries that hold 5 repeats
		// still pass.
		if (categories.size > 20 || categories.any { it.length > 80 }) {
			error.value = "Use up to 20 interests, each no longer than 80 characters."
			return
		}
		// Parsing the config's text makes a separate object, so these puts leave the snapshot held
		// in state unchanged, and keys not set here keep their saved values.
		val config = JSONObject(saved.getJSONObject("config").toString())
			.put("enabled", enabled.value)
			.put("discoverable", discovery.value)
			.put("exchangeEnabled", exchange.value)
			.put("includeExamples", examples.value)
			.put("provider", provider.value)
			.put("preferences", JSONObject()
				.put("interests", JSONArray(categories))
				.put("goals", goals.value))

		val requestGeneration = generation.value
		busy.value = true
		error.value = null

		scope.launch(
			block = SaveSettingsJob(
				requestGeneration, api, config, local, categories, active, generation, snapshot,
				enabled, discovery, exchange, examples, provider, interests, goals, error, busy,
			)
		)
	}
}
