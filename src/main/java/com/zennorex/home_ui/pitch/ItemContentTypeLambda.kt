/*
 * Adapts a per-pitch content-type function to an index lookup: index i returns
 * contentType(items[i]).
 */
package com.zennorex.home_ui.pitch

private class ItemContentTypeLambda(
    private val contentType: (ReceivedPitch) -> Any?,
    private val items: List<ReceivedPitch>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
