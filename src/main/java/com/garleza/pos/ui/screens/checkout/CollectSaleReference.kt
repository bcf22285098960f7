package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.model.PosTenderType

internal class CollectSaleReference(
    private val receiver: CheckoutViewModel,
) : (String, PosTenderType, String, String?) -> Unit {
    override fun invoke(
        localSaleId: String,
        tenderType: PosTenderType,
        tenderReference: String,
        tenderNote: String?,
    ) {
        // Passes its arguments unchanged and in order to collectSale; tenderNote may be null.
        receiver.collectSale(
            localSaleId,
            tenderType,
            tenderReference,
            tenderNote,
        )
    }
}
