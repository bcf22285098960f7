/*
 * Starts a catalog lookup for the barcode text held in the shared state. The view model gets that
 * text plus a result handler, built new on each call, that is given the match list, draft lines
 * and barcode state this action shares with the screen.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity

internal class LookupCatalogAction(
    private val screenModel: CheckoutViewModel,
    private val barcodeState: MutableState<String>,
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
) : () -> Unit {
    override fun invoke() {
        screenModel.lookupCatalog(
            barcode = barcodeState.value,
            onResolved = LookupResultHandler(
                lookupMatches = lookupMatches,
                draftLines = draftLines,
                barcodeState = barcodeState,
            ),
        )
    }
}
