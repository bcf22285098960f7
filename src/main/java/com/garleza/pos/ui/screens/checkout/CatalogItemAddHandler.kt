package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity

internal class CatalogItemAddHandler(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val barcode: MutableState<String>,
) : (CatalogItemEntity) -> Unit {
    override fun invoke(item: CatalogItemEntity) {
        // Same addCatalogItem call as a single-match lookup, so picking from the list and an
        // automatic add behave alike.
        draftLines.addCatalogItem(
            lookupMatches,
            barcode,
            item,
        )
    }
}
