/*
 * Returns a no-argument handler that collects a wallet tender for the sale, sending the amount
 * text and the payment reference trimmed of surrounding whitespace.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.PosTenderType

internal fun WalletCollectAction(
    onCollect: (String, PosTenderType, String, String?) -> Unit,
    aggregate: SaleAggregate,
    amountText: String,
    customerPaymentReference: String,
): () -> Unit = {
    onCollect(
        aggregate.sale.localSaleId,
        PosTenderType.WALLET,
        amountText,
        customerPaymentReference.trim(),
    )
}
