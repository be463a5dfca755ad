/*
 * Builds a Preferences DataStore kept in the app's profiles preferences file.
 */
package com.zennorex.profile_data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * Each call makes a new instance over the same file; DataStore permits one active instance per
 * file in a process.
 */
fun getDataStore(context: Context): DataStore<Preferences> =
    PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("profiles") }
