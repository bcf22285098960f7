/*
 * Computes a sale's outstanding balance as total minus paid; overpayment gives a negative result.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleAggregate

internal object AggregateOutstandingAmount : (SaleAggregate) -> java.math.BigDecimal {
    override fun invoke(aggregate: SaleAggregate): java.math.BigDecimal = aggregate.sale.totalAmount.subtract(aggregate.sale.paidAmount)
}
