package com.zennorex.home_ui.pitch

import android.content.Context

/**
 * A new client is built on every call, so no sync state carries over.
 */
suspend fun syncContacts(context: Context) {
    ContactsSyncClient().sync(context)
}
