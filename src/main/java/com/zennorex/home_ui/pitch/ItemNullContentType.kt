/*
 * A content-type function that returns null for every pitch and ignores its argument.
 */
package com.zennorex.home_ui.pitch

private object ItemNullContentType : (ReceivedPitch) -> Any? {
    override fun invoke(pitch: ReceivedPitch): Any? = null
}
