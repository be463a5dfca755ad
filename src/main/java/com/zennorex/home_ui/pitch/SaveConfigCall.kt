/*
 * Wraps one save of a config through the client as a suspend block that withContext can run
 * directly, returning the client's response.
 */
package com.zennorex.home_ui.pitch

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class SaveConfigCall(
	private val api: PitchAgentClient,
	private val config: JSONObject,
) : suspend (CoroutineScope) -> JSONObject {

	override suspend operator fun invoke(scope: CoroutineScope): JSONObject {
		return api.save(config)
	}
}
