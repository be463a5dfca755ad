/*
 * A Picture subtype that carries a filename in addition to the URI it inherits.
 */
package com.zennorex.picture_domain.model

class RemotePicture(uri: String, val filename: String) : Picture(uri)
