/*
 * Turns a per-pitch key function into an index lookup: index i returns key(items[i]).
 */
package com.zennorex.home_ui.pitch

private class ItemKeyLambda(
    private val key: (ReceivedPitch) -> Any,
    private val items: List<ReceivedPitch>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
