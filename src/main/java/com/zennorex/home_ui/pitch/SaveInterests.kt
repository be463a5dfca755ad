package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import org.json.JSONArray

// Pushes the local interests and goals to the agent settings when the agent is enabled.
private suspend fun saveInterests(
    api: PitchAgentClient,
    interests: MutableState<Set<String>>,
    topics: MutableState<String>,
) {
    val settings = api.settings()
    val config = settings.getJSONObject("config")
    // A disabled agent skips the save entirely.
    if (!config.getBoolean("enabled")) return
    // Edits the fetched preferences in place, so their other keys are sent back unchanged.
    config.getJSONObject("preferences")
        .put("interests", JSONArray(interests.value.toList()))
        .put("goals", topics.value)
    api.save(config)
}
