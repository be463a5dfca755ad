/*
 * Copies the event demo decks into the received-pitch store once, then sets a versioned flag in
 * its own preferences file to mark the copy as done.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

class EventDemoStore(context: Context) {
    private val received = ReceivedPitchStore(context)
    private val preferences = context.applicationContext.getSharedPreferences(
        "pitchswipe_event_demo",
        Context.MODE_PRIVATE,
    )

    /**
     * The lock lives in the companion object, so it is shared by all instances and two stores
     * cannot seed at once; this returns true only for the call that actually seeded.
     */
    fun seedIfNeeded(): Boolean = synchronized(lock) {
        if (preferences.getBoolean(VERSION, false)) return false
        eventPitchDecks.asReversed().forEach { pitch ->
            received.receive(
                ReceivedPitch(
                    pitch.id,
                    pitch.founderName,
                    pitch.name,
                    pitch.hook,
                    businessCard = pitch.businessCard,
                )
            )
        }

        // commit writes synchronously and returns false on failure, so check throws and leaves the
        // flag unset, and the next call seeds again.
        check(preferences.edit().putBoolean(VERSION, true).commit()) {
            "Event demo could not be saved"
        }
        true
    }

    private companion object {
        const val VERSION = "event-v1"
        val lock = Any()
    }
}
