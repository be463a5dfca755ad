/*
 * String resource handles for two hardware menu labels. Each handle names its key and points into
 * one shared resource file, read through the Compose resources library.
 */
package com.zennorex.home_ui.pitch

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// The string accessors Compose resources' Gradle plugin would generate; the values are in
// assets/composeResources/com.zennorex.home_ui.pitch/values/strings.commonMain.cvr.
@OptIn(InternalResourceApi::class)
internal object Res {
    object string {
        private const val PATH = "composeResources/com.zennorex.home_ui.pitch/values/strings.commonMain.cvr"
        /**
         * An empty qualifier set means this single entry is used for every locale and
         * configuration.
         */
        val hardware_menu_nfc_settings = StringResource("string:hardware_menu_nfc_settings", "hardware_menu_nfc_settings", setOf(ResourceItem(setOf(), PATH, 0, 50)))
        val hardware_menu_settings = StringResource("string:hardware_menu_settings", "hardware_menu_settings", setOf(ResourceItem(setOf(), PATH, 51, 42)))
    }
}
