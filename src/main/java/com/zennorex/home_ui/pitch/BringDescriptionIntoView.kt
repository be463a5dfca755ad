/*
 * Suspends until scrolling containers move the requester's attached element into view.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend fun bringDescriptionIntoView(
    descriptionAnchor: BringIntoViewRequester,
) {
    descriptionAnchor.bringIntoView()
}
