/*
 * Returns a no-argument handler that calls the cancel callback with this sale's and this tender's
 * local ids.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.TenderEntity

internal fun CancelTenderAction(
    onCancelTender: (String, String) -> Unit,
    aggregate: SaleAggregate,
    tender: TenderEntity,
): () -> Unit = { onCancelTender(aggregate.sale.localSaleId, tender.localTenderId) }
