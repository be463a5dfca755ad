/*
 * Checks under Robolectric that each bundled font resolves through its R.font id, and that the
 * logo asset decodes as a bitmap 96 pixels wide.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import com.zennorex.home_ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun fontsLoadThroughTheirResourceIds() {
        listOf(R.font.inter, R.font.jetbrains_mono, R.font.material_symbols, R.font.space_grotesk).forEach {
            assertNotNull(context.resources.getFont(it))
        }
    }

    @Test
    fun logoAssetDecodes() {
        // decodeStream returns null for data it cannot decode, so a broken asset fails on
        // logo.width with a NullPointerException rather than at the assertion.
        val logo = context.assets.open("discovery/logo.png").use { BitmapFactory.decodeStream(it) }
        assertEquals(96, logo.width)
    }
}
