/*
 * Holds a founder's optional contact channels, each nullable, plus extra named social links.
 */
package com.zennorex.home_ui.pitch

import java.util.Collections
import java.util.LinkedHashMap

class FounderBusinessCard(
    val email: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val facebook: String? = null,
    val tiktok: String? = null,
    val instagram: String? = null,
    otherSocialLinks: Map<String, String> = emptyMap()
) {
    /**
     * Copies the argument map in its insertion order and wraps the copy read-only, so later
     * changes to the caller's map do not show here.
     */
    val otherSocialLinks: Map<String, String> = Collections.unmodifiableMap(LinkedHashMap(otherSocialLinks))
}
