package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity

internal class LookupCatalogAction(
    private val screenModel: CheckoutViewModel,
    private val barcode: MutableState<String>,
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
) : () -> Unit {
    override fun invoke() {
        // The barcode is read once, at invoke time, not inside the callback.
        screenModel.lookupCatalog(barcode.value) { matches ->
            lookupMatches.clear()
            // Earlier matches are replaced, never merged, even when the new result is empty.
            lookupMatches.addAll(matches)
            // A single match goes straight into the draft.
            if (matches.size == 1) {
                // Zero or several matches leave the draft unchanged.
                draftLines.addCatalogItem(
                    lookupMatches,
                    barcode,
                    matches.first(),
                )
            }
        }
    }
}
