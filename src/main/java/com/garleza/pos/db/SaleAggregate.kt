/*
 * Assembles a sale with every child row sharing its localSaleId, read by the DAO's @Transaction
 * queries as one snapshot.
 */
package com.garleza.pos.db

import androidx.room.Embedded
import androidx.room.Relation

/**
 * receipt is null when the sale has no receipt row; the refund lists default to empty.
 */
data class SaleAggregate(
    @Embedded val sale: SaleEntity,
    @Relation(parentColumn = "localSaleId", entityColumn = "localSaleId")
    val lines: List<SaleLineEntity>,
    @Relation(parentColumn = "localSaleId", entityColumn = "localSaleId")
    val tenders: List<TenderEntity>,
    @Relation(parentColumn = "localSaleId", entityColumn = "localSaleId")
    val receipt: ReceiptEntity?,
    @Relation(parentColumn = "localSaleId", entityColumn = "localSaleId")
    val refunds: List<RefundEntity> = emptyList(),
    @Relation(parentColumn = "localSaleId", entityColumn = "localSaleId")
    val refundLines: List<RefundLineEntity> = emptyList()
)
