/*
 * Replaces the shown lookup matches with each new result and passes a sole match on to
 * addCatalogItem with the shared draft lines and barcode state
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity

internal class LookupResultHandler(
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val barcodeState: MutableState<String>,
) : (List<CatalogItemEntity>) -> Unit {
    override fun invoke(matches: List<CatalogItemEntity>) {
        // Clearing first means an empty result leaves no stale matches, while two or more matches
        // are only listed for the user to pick from
        lookupMatches.clear()
        lookupMatches += matches
        // A single match is added to the order straight away
        if (matches.size == 1) {
            addCatalogItem(
                draftLines = draftLines,
                lookupMatches = lookupMatches,
                barcodeState = barcodeState,
                item = matches.first(),
            )
        }
    }
}
