/*
 * Defines a Room row for one sale in the sales table, holding identifiers, customer and loyalty
 * details, promotion and reward data, money amounts and timestamps. Local identifiers are always
 * set while remote IDs default to null, and each new row starts as LOCAL_ONLY with zero paid,
 * refunded and loyalty amounts.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

/**
 * Default expressions run at each construction, so a new instance gets a fresh random UUID key and
 * the current time for createdAt and updatedAt, while copy() keeps the existing values unless they
 * are passed in.
 */
@Entity(tableName = "sales")
data class SaleEntity(
    @PrimaryKey val localSaleId: String = UUID.randomUUID().toString(),
    val remoteSaleId: String? = null,
    val saleReference: String? = null,
    val localSessionId: String,
    val remoteSessionId: Long? = null,
    val storeId: Long,
    val terminalId: Long,
    val currency: String,
    val saleStatus: String,
    val storeAlias: String,
    val customerProfileId: Long? = null,
    val linkedUserProfileId: Long? = null,
    val customerRef: String? = null,
    val customerName: String? = null,
    val customerPhoneNumber: String? = null,
    val customerEmail: String? = null,
    val loyaltyCardNumber: String? = null,
    val appliedPromotionId: String? = null,
    val appliedPromotionTitle: String? = null,
    val appliedRewardId: String? = null,
    val appliedRewardName: String? = null,
    val appliedRewardPointsCost: Long? = null,
    val appliedRewardValue: BigDecimal? = null,
    val loyaltyPointsAwarded: BigDecimal = BigDecimal.ZERO,
    val loyaltyPointsRedeemed: BigDecimal = BigDecimal.ZERO,
    val saleCode: String? = null,
    val qrPayload: String? = null,
    val totalAmount: BigDecimal,
    val paidAmount: BigDecimal = BigDecimal.ZERO,
    val refundedAmount: BigDecimal = BigDecimal.ZERO,
    val note: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
    val syncState: LocalSyncState = LocalSyncState.LOCAL_ONLY
)
