/*
 * Re-emits each list from the source flow with some sales filtered out, so downstream collectors
 * see only the kept sales; it adds no buffering or state.
 */
package com.garleza.pos.ui.screens.receipt

import com.garleza.pos.db.SaleAggregate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReceiptFilteredSalesFlow(
    private val source: Flow<List<SaleAggregate>>
) : Flow<List<SaleAggregate>> {
    override suspend fun collect(collector: FlowCollector<List<SaleAggregate>>) {
        // Each upstream list produces exactly one emitted list, which may be empty; for example, a
        // sale paid 20 and refunded 20 with no receipt is dropped.
        source.collect { sales ->
            collector.emit(
                // Keep sales that still have an unrefunded amount or that have a receipt.
                sales.filter { aggregate ->
                    aggregate.sale.paidAmount > aggregate.sale.refundedAmount || aggregate.receipt != null
                }
            )
        }
    }
}
