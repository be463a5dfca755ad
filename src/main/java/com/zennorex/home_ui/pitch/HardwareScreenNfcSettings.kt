package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.Intent

internal class HardwareScreenNfcSettings(private val context: Context) : () -> Unit {
    /**
     * The action string is the value of Settings.ACTION_NFC_SETTINGS.
     */
    override fun invoke() {
        // Opens the system NFC settings screen, where the phone has one.
        runCatching { context.startActivity(Intent("android.settings.NFC_SETTINGS")) }
    }
}
