/*
 * Tender categories that serialize through PosTenderTypeSerializer, which relies on
 * fromStoredValue for case-insensitive parsing and two alias strings.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable(with = PosTenderTypeSerializer::class)
enum class PosTenderType {
    CASH,
    WALLET,
    MOBILE_MONEY,
    QR,
    CARD_PRESENT,
    LOYALTY_POINTS,
    OTHER;

    companion object {
        /**
         * Uppercases the input first, so "cash" gives CASH and "mpesa" gives MOBILE_MONEY. An
         * unmatched value such as "CHEQUE" throws IllegalArgumentException.
         */
        fun fromStoredValue(value: String): PosTenderType {
            val normalized = value.uppercase()
            return when (normalized) {
                "MPESA" -> MOBILE_MONEY
                "EMALI" -> WALLET
                else -> entries.firstOrNull { it.name == normalized }
                    ?: throw IllegalArgumentException("Unsupported POS tender category")
            }
        }
    }
}
