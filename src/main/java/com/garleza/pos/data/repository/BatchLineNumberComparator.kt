/*
 * Orders sale lines by ascending line number; lines sharing a number compare equal.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleLineEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

class BatchLineNumberComparator : Comparator<SaleLineEntity> {
    override fun compare(a: SaleLineEntity, b: SaleLineEntity): Int = compareValues(a.lineNumber, b.lineNumber)
}
