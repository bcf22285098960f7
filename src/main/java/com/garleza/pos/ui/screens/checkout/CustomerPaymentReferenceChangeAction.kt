/*
 * Returns a text handler that forwards each edited payment reference with the sale's local id.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.SaleAggregate

internal fun CustomerPaymentReferenceChangeAction(
    onCustomerPaymentReferenceChange: (String, String) -> Unit,
    aggregate: SaleAggregate,
): (String) -> Unit = {
    onCustomerPaymentReferenceChange(
        aggregate.sale.localSaleId,
        it
    )
}
