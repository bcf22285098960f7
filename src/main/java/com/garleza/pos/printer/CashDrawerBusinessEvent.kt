/*
 * Holds the ids that tie a cash drawer action to its reason, store, terminal, session and sale,
 * and rejects malformed values as soon as an instance is built.
 */
package com.garleza.pos.printer

import com.garleza.pos.db.CashDrawerActionReason

internal data class CashDrawerBusinessEvent(
    val reason: CashDrawerActionReason,
    val sourceId: String,
    val storeId: Long,
    val terminalId: Long,
    val localSessionId: String,
    val localSaleId: String,
    val remoteRefundId: String? = null
) {
    /**
     * Each require throws IllegalArgumentException with its message, so copy() with bad values
     * fails as well.
     */
    init {
        require(sourceId.isNotBlank() && sourceId.length <= 160) {
            "Drawer source identifier is invalid"
        }
        require(storeId > 0) { "Drawer store is invalid" }
        require(terminalId > 0) { "Drawer terminal is invalid" }
        require(localSessionId.isNotBlank() && localSessionId.length <= 160) {
            "Drawer session is invalid"
        }
        require(localSaleId.isNotBlank() && localSaleId.length <= 160) {
            "Drawer sale is invalid"
        }
        // A null refund id passes, and so does a blank one, because only its length is capped at
        // 160.
        require(remoteRefundId == null || remoteRefundId.length <= 160) {
            "Drawer refund is invalid"
        }
    }
}
