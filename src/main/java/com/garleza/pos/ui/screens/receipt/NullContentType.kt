/*
 * Implements a content-type function that returns null for every item.
 */
package com.garleza.pos.ui.screens.receipt

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
