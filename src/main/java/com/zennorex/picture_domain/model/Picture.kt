/*
 * Sealed base that holds a URI, so a `when` over its subtypes can be exhaustive.
 */
package com.zennorex.picture_domain.model

sealed class Picture(val uri: String)
