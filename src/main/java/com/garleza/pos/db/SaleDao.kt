package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface SaleDao {
    /**
     * An upsert, not REPLACE: replacing the row would delete it first and, through the foreign
     * keys, every line, tender, receipt and refund of the sale.
     */
    @Upsert
    suspend fun upsertSale(sale: SaleEntity)

    /**
     * ABORT rejects the whole batch if any line key already exists. Clear a sale's lines with
     * deleteLinesForSale before writing them again.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSaleLines(lines: List<SaleLineEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTender(tender: TenderEntity)

    /** An upsert too: replacing the receipt would delete its print jobs through the foreign key. */
    @Upsert
    suspend fun upsertReceipt(receipt: ReceiptEntity)

    @Query("DELETE FROM sale_lines WHERE localSaleId = :saleId")
    suspend fun deleteLinesForSale(saleId: String)

    @Query("DELETE FROM tenders WHERE localSaleId = :saleId")
    suspend fun deleteTendersForSale(saleId: String)

    @Query("DELETE FROM receipts WHERE localSaleId = :saleId")
    suspend fun deleteReceiptForSale(saleId: String)

    @Query("DELETE FROM refund_lines WHERE localSaleId = :saleId")
    suspend fun deleteRefundLinesForSale(saleId: String)

    @Query("DELETE FROM refunds WHERE localSaleId = :saleId")
    suspend fun deleteRefundsForSale(saleId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRefunds(refunds: List<RefundEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRefundLines(lines: List<RefundLineEntity>)

    @Transaction
    @Query("SELECT * FROM sales WHERE localSaleId = :saleId")
    suspend fun getSaleAggregate(saleId: String): SaleAggregate?

    @Transaction
    @Query("SELECT * FROM sales ORDER BY createdAt DESC")
    fun observeRecentSales(): Flow<List<SaleAggregate>>

    @Transaction
    @Query("SELECT * FROM sales WHERE syncState IN ('SYNC_PENDING', 'SYNC_FAILED') ORDER BY createdAt ASC")
    fun observeActiveSales(): Flow<List<SaleAggregate>>

    @Query("SELECT * FROM tenders WHERE localTenderId = :localTenderId")
    suspend fun getTender(localTenderId: String): TenderEntity?

    @Query("SELECT * FROM receipts ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecentReceipts(limit: Int = 20): Flow<List<ReceiptEntity>>

    /**
     * Server sales holding a refund the provider has not settled yet: the refund rows carry the
     * status, as the sales table has no refund token, status or failure columns.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE coalesce(remoteSaleId, '') != '' AND EXISTS (SELECT 1 FROM refunds WHERE refunds.localSaleId = sales.localSaleId AND refunds.status = 'PENDING') ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getPendingProviderRefundSales(limit: Int = 50): List<SaleAggregate>

    /**
     * Because of coalesce, an oldTerminalId of 0 also moves sales whose terminalId is null.
     */
    @Query("UPDATE sales SET terminalId = :newTerminalId WHERE coalesce(terminalId, 0) = :oldTerminalId")
    suspend fun reassignTerminalId(oldTerminalId: Long, newTerminalId: Long)

    /**
     * Server sales with a non-cash tender still PENDING: the tender rows carry the status, as the
     * sales table has no payment status or reference columns. The cutoff uses SQLite's own UTC
     * clock, in the stored ISO-8601 form. Sales not updated within 24 hours stop being returned,
     * even while their tender is still pending.
     */
    @Transaction
    @Query("""
        SELECT * FROM sales 
        WHERE coalesce(remoteSaleId, '') != ''
        AND EXISTS (SELECT 1 FROM tenders WHERE tenders.localSaleId = sales.localSaleId AND tenders.tenderStatus = 'PENDING' AND tenders.tenderType != 'CASH')
        AND (updatedAt >= strftime('%Y-%m-%dT%H:%M:%SZ', 'now', '-24 hours'))
        ORDER BY createdAt ASC 
        LIMIT :limit
    """)
    suspend fun getPendingElectronicSales(limit: Int = 50): List<SaleAggregate>
}
