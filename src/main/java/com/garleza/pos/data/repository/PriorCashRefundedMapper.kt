/*
 * Reads a stored tender's refunded amount, passing null through rather than substituting zero.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.TenderEntity
import java.math.BigDecimal

internal object PriorCashRefundedMapper : (TenderEntity) -> BigDecimal? {
    override fun invoke(tenderEntity: TenderEntity): BigDecimal? = tenderEntity.refundedAmount
}
