/*
 * Function object mapping each sale line to its stored lineTotal amount.
 */
package com.garleza.pos.data.repository

import java.math.BigDecimal

internal object LineTotalSelector : (com.garleza.pos.db.SaleLineEntity) -> BigDecimal {
    override fun invoke(line: com.garleza.pos.db.SaleLineEntity): BigDecimal = line.lineTotal
}
