/*
 * Maps a list position to a key by applying the key function to that item.
 */
package com.garleza.pos.ui.screens.receipt

private class ReceiptItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? {
        return key(items[position])
    }
}
