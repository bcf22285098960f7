/*
 * Turns a tender summary into its refunded amount, reading a missing amount as zero.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.model.TenderSummary
import java.math.BigDecimal

internal object CurrentCashRefundedMapper : (TenderSummary) -> BigDecimal {
    override fun invoke(tenderSummary: TenderSummary): BigDecimal = tenderSummary.refundedAmount ?: BigDecimal.ZERO
}
