/*
 * Appends an open-price line to the draft and clears the entry form for the next one.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine

internal class OpenPriceLineAdder(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val openPriceLine: PosSaleDraftLine,
    private val itemName: MutableState<String>,
    private val quantity: MutableState<String>,
    private val unitPrice: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The line is fixed at construction, so every call appends that same object.
        draftLines.add(openPriceLine)
        itemName.value = ""
        quantity.value = "1"
        unitPrice.value = ""
    }
}
