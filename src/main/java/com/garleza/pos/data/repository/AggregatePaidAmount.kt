/*
 * Function object that reads the paid amount from a sale aggregate's sale.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleAggregate

internal object AggregatePaidAmount : (SaleAggregate) -> java.math.BigDecimal {
    override fun invoke(aggregate: SaleAggregate): java.math.BigDecimal = aggregate.sale.paidAmount
}
