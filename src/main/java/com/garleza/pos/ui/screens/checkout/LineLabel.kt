/*
 * Formats a draft line as name:quantity:unitPrice in plain decimals, for example Coffee:2:1.50.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.data.repository.PosSaleDraftLine

internal object LineLabel : (PosSaleDraftLine) -> CharSequence {
    override fun invoke(line: PosSaleDraftLine): CharSequence =
        "${line.itemName}:${line.quantity.toPlainString()}:${line.unitPrice.toPlainString()}"
}
