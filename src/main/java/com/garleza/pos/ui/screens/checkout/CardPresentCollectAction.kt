/*
 * Returns a no-argument handler that collects a card-present tender for the sale, passing the
 * amount text captured at build time and a null reference.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.PosTenderType

internal fun CardPresentCollectAction(
    onCollect: (String, PosTenderType, String, String?) -> Unit,
    aggregate: SaleAggregate,
    amountText: String,
): () -> Unit = {
    onCollect(
        aggregate.sale.localSaleId,
        PosTenderType.CARD_PRESENT,
        amountText,
        null
    )
}
