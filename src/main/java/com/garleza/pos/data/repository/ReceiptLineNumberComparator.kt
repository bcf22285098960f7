/*
 * Sorts sale lines into ascending line-number order, matching the ordering used for batches.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleLineEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

class ReceiptLineNumberComparator : Comparator<SaleLineEntity> {
    override fun compare(a: SaleLineEntity, b: SaleLineEntity): Int = compareValues(a.lineNumber, b.lineNumber)
}
