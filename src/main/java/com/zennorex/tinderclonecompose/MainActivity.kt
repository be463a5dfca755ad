/*
 * Hosts the pitch swipe screen: onCreate builds a Solana devnet gateway, an NFC controller and a
 * share controller, sets up a full-screen window, and composes PitchSwipeApp with all three. The
 * share controller is the only one kept in a field, since onNewIntent must reach it again later.
 * On both entry points the intent goes to the share controller first. It is then swapped for a
 * copy without data or EXTRA_TEXT, using ACTION_MAIN.
 */
package com.zennorex.tinderclonecompose

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zennorex.home_ui.pitch.PitchNfcController
import com.zennorex.home_ui.pitch.PitchShareController
import com.zennorex.home_ui.pitch.PitchSwipeApp
import com.zennorex.home_ui.pitch.SolanaDevnetGateway
import com.zennorex.home_ui.pitch.pitchSwipeWindowColor

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate and read again in onNewIntent; as lateinit, it must be set before any
     * new intent arrives.
     */
    private lateinit var sharing: PitchShareController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gateway = SolanaDevnetGateway(this)
        val nfc = PitchNfcController(this)
        sharing = PitchShareController(this)
        // Skipped when the activity is recreated from saved state, so the same share is not
        // handled a second time.
        if (savedInstanceState == null) {
            sharing.onIntent(intent)
            // Strip the shared payload so it isn't handled again on recreation.
            val clean = Intent(intent).apply {
                data = null
                removeExtra(Intent.EXTRA_TEXT)
                action = Intent.ACTION_MAIN
            }
            setIntent(clean)
        }
        // Edge-to-edge; hide the status bar, reveal it on swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Cutout mode exists only from API 28; SHORT_EDGES lets the content extend into a cutout
        // on the short edges now that the status bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        with(WindowCompat.getInsetsController(window, window.decorView)) {
            hide(WindowInsetsCompat.Type.statusBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Tint the nav bar dark before the content is composed.
        window.navigationBarColor = Color.rgb(13, 13, 22)
        setContent {
            val night = pitchSwipeWindowColor()
            // SideEffect runs after every successful composition, so the nav bar follows whatever
            // pitchSwipeWindowColor() returns and replaces the fixed value set above.
            SideEffect {
                @Suppress("DEPRECATION")
                window.navigationBarColor = night.toArgb()
            }
            // The background is applied before navigationBarsPadding, so it also fills the strip
            // behind the nav bar while the app content stays clear of it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(night)
                    .navigationBarsPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                PitchSwipeApp(
                    gateway,
                    nfc,
                    sharing,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        sharing.onIntent(intent)
        // Unlike onCreate, there is no saved-state check here. Every new intent reaches the share
        // controller before this copy replaces it as the activity's intent.
        val clean = Intent(intent).apply {
            data = null
            removeExtra(Intent.EXTRA_TEXT)
            action = Intent.ACTION_MAIN
        }
        setIntent(clean)
    }
}
