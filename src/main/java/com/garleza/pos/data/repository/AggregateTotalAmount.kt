/*
 * Function object returning the sale's total amount, usable as a (SaleAggregate) -> BigDecimal
 * function.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleAggregate

internal object AggregateTotalAmount : (SaleAggregate) -> java.math.BigDecimal {
    override fun invoke(aggregate: SaleAggregate): java.math.BigDecimal = aggregate.sale.totalAmount
}
