package com.zennorex.tinderclonecompose

import android.app.Application

/**
 * Adds nothing to Application; it holds no state or startup work.
 */
class MainApp : Application()
