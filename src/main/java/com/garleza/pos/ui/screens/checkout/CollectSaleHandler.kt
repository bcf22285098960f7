package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.model.PosTenderType

internal class CollectSaleHandler(
    private val screenModel: CheckoutViewModel,
) : (String, PosTenderType, String, String?) -> Unit {
    override fun invoke(
        localSaleId: String,
        tenderType: PosTenderType,
        amountText: String,
        externalReference: String?,
    ) {
        // Passes its arguments unchanged and in order to collectSale; externalReference may be null.
        screenModel.collectSale(
            localSaleId,
            tenderType,
            amountText,
            externalReference,
        )
    }
}
