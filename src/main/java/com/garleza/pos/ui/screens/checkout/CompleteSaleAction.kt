/*
 * Submits the checkout draft as a sale through the view model, then returns every form field it
 * holds to its starting state. The sale note is built from the typed note, customer reference,
 * loyalty label, chosen promotion title and reward name before anything is reset.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary

/** Creates the sale from the current draft and resets the checkout form. */
internal class CompleteSaleAction(
    private val screenModel: CheckoutViewModel,
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val lookupMatches: SnapshotStateList<CatalogItemEntity>,
    private val customerMatches: SnapshotStateList<PosCustomerSummary>,
    private val note: MutableState<String>,
    private val customerReference: MutableState<String>,
    private val loyaltyCardLabel: MutableState<String>,
    private val selectedPromotion: MutableState<PosPromotionSummary?>,
    private val selectedReward: MutableState<PosRewardSummary?>,
    private val selectedCustomer: MutableState<PosCustomerSummary?>,
    private val customerActivity: MutableState<PosCustomerActivitySummary?>,
) : () -> Unit {
    override fun invoke() {
        // All arguments, including the note and selections, are read here before the reset below;
        // toList hands over a separate copy, so clearing draftLines afterwards does not empty the
        // list given to createSale.
        screenModel.createSale(
            draftLines.toList(),
            buildSaleNote(
                note.value,
                customerReference.value,
                loyaltyCardLabel.value,
                selectedPromotion.value?.title,
                selectedReward.value?.name,
            ),
            selectedCustomer.value,
            selectedPromotion.value,
            selectedReward.value,
        )
        draftLines.clear()
        lookupMatches.clear()
        customerMatches.clear()
        note.value = ""
        customerReference.value = ""
        selectedPromotion.value = null
        selectedReward.value = null
        selectedCustomer.value = null
        customerActivity.value = null
        // The label goes back to the walk-in text rather than to empty, unlike the other text
        // fields.
        loyaltyCardLabel.value = "Walk-in customer"
    }
}
