/*
 * Keeps a connected wallet address and an active flag in shared preferences, scoped to one owner.
 * connected stores both values, while useExternal clears only the active flag.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences

internal class SurfpoolSelection(context: Context, private val owner: String) {
  private val prefs: SharedPreferences = context.getSharedPreferences("pitchswipe_surfpool_public", Context.MODE_PRIVATE)

  /**
   * Another owner's stored address reads as null.
   */
  val address: String?
    get() = if (prefs.getString("owner", null) == owner) prefs.getString("address", null) else null

  val active: Boolean
    get() = address != null && prefs.getBoolean("active", false)

  fun connected(address: String) {
    prefs.edit().putString("owner", owner).putString("address", address).putBoolean("active", true).apply()
  }

  fun useExternal() = prefs.edit().putBoolean("active", false).apply()
}
