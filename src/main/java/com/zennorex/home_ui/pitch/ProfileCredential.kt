package com.zennorex.home_ui.pitch

internal data class ProfileCredential(val id: String, val token: String)
