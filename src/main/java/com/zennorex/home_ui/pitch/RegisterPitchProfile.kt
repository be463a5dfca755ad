package com.zennorex.home_ui.pitch

import android.content.Context

/**
 * Keeps the current name and contact; only the hash is new.
 */
private suspend fun registerPitchProfile(
    context: Context,
    current: RegisteredProfile,
    hash: String,
): RegisteredProfile =
    ProfileClient().register(context, current.name, current.contact, hash)
