/*
 * A Picture subtype that adds nothing beyond the URI it passes to the base class.
 */
package com.zennorex.picture_domain.model

class LocalPicture(uri: String) : Picture(uri)
