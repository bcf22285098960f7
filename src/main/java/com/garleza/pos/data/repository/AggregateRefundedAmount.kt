/*
 * Function object returning the refunded amount stored on the aggregate's sale record.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleAggregate

internal object AggregateRefundedAmount : (SaleAggregate) -> java.math.BigDecimal {
    override fun invoke(aggregate: SaleAggregate): java.math.BigDecimal = aggregate.sale.refundedAmount
}
