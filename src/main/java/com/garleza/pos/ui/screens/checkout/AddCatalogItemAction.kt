/*
 * Adapts the shared addCatalogItem helper into a (CatalogItemEntity) -> Unit callback, so a picked
 * catalog item reaches the order through one code path
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity

internal class AddCatalogItemAction(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val barcodeState: MutableState<String>,
) : (CatalogItemEntity) -> Unit {
    override fun invoke(item: CatalogItemEntity) {
        // Every call reuses the lists and barcode state captured at construction, so all
        // invocations edit the same screen state
        addCatalogItem(
            draftLines = draftLines,
            lookupMatches = lookupMatches,
            barcodeState = barcodeState,
            item = item,
        )
    }
}
