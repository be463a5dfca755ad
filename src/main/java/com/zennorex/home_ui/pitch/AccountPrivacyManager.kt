/*
 * Deletes the user's account and then everything this app stored locally, off the main thread, and
 * returns any failure as a Result. Also opens the privacy notice and finds the Activity behind a
 * Context.
 */
package com.zennorex.home_ui.pitch

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AccountPrivacyManager {
    /** Deletes the server account, then every preferences file and stored deck of this app. */
    suspend fun deleteAccountAndLocalData(context: Context): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // With no saved credential the call fails at once, before any request or local wipe.
            val credential = RegistrationStore(context).credentialOrNull() ?: error("No account is saved on this phone.")
            AccountDeletion.complete(credential.id, { AccountDeletion.request(credential) }) {
                // Preference files are found by listing shared_prefs and stripping .xml, so
                // settings.xml becomes settings. commit clears each file synchronously before the
                // file is deleted.
                File(context.applicationInfo.dataDir, "shared_prefs").list().orEmpty().map { it.removeSuffix(".xml") }.forEach {
                    context.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit()
                    context.deleteSharedPreferences(it)
                }
                File(context.filesDir, "imported_pitches").deleteRecursively()
            }
        }
    }
}

fun openPrivacyNotice(context: Context) {
    // Any failure to start the viewer is swallowed. NEW_TASK lets a context that is not an
    // Activity start it.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/privacy")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/**
 * Unwraps ContextWrapper layers until it reaches an Activity, and returns null if the chain ends
 * without one.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
