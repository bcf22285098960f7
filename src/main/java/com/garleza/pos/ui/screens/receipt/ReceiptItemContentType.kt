/*
 * Maps a list position to the content type of the item at that position.
 */
package com.garleza.pos.ui.screens.receipt

private class ReceiptItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? {
        return contentType(items[position])
    }
}
