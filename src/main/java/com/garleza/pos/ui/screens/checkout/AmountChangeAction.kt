/*
 * Returns a text handler that forwards each new amount with the sale's local id.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.SaleAggregate

internal fun AmountChangeAction(
    onAmountChange: (String, String) -> Unit,
    aggregate: SaleAggregate,
): (String) -> Unit = {
    onAmountChange(
        aggregate.sale.localSaleId,
        it
    )
}
