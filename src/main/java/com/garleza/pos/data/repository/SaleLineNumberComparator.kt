/*
 * Orders sale lines by ascending line number, for sorting a sale's lines into sequence.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleLineEntity
import kotlin.comparisons.compareValues

internal object SaleLineNumberComparator : Comparator<SaleLineEntity> {
    override fun compare(a: SaleLineEntity, b: SaleLineEntity): Int = compareValues(a.lineNumber, b.lineNumber)
}
