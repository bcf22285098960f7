/*
 * Builds the relative backend URLs the POS client calls, either as fixed constants or as functions
 * that place ids and filters into the path or query string. Only barcode, customer query,
 * close-of-day session id and sync terminal id pass through URL encoding. The other ids are
 * inserted as written.
 */
package com.garleza.pos.api

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object PosApiPaths {
    const val ACTIVATE_TERMINAL = "/api/v1/pos/terminals/activate"
    const val OPEN_SESSION = "/api/v1/pos/sessions/open"
    const val SALES = "/api/v1/pos/sales"
    const val AUTHORIZE_OVERRIDE = "/api/v1/pos/overrides/authorize"
    const val SYNC_BATCHES = "/api/v1/pos/sync/batches"
    const val CLOSE_OF_DAY_SIGNING_KEY = "/api/v1/pos/reports/close-of-day/signing-key"

    /**
     * URLEncoder uses form encoding, so a space becomes '+'. For example, "A B" becomes "A+B".
     */
    private fun encode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    /**
     * A null or non-positive id selects the caller's default organization. For example, 0 gives
     * "/api/v1/pos/bootstrap/me", and 3 gives "...?organizationId=3".
     */
    fun bootstrap(organizationId: Long?): String =
        if (organizationId == null || organizationId <= 0L) {
            "/api/v1/pos/bootstrap/me"
        } else {
            "/api/v1/pos/bootstrap/me?organizationId=$organizationId"
        }

    fun catalogBootstrap(storeId: Long): String =
        "/api/v1/pos/catalog/bootstrap?storeId=$storeId"

    fun catalogLookup(storeId: Long, barcode: String): String =
        "/api/v1/pos/catalog/lookup?storeId=$storeId&barcode=${encode(barcode)}"

    /**
     * A null or blank query drops the parameter entirely. For example, storeId 5 with "  " gives
     * "/api/v1/pos/customers?storeId=5".
     */
    fun customers(storeId: Long, query: String?): String {
        val queryPart = query?.takeIf { it.isNotBlank() }?.let { "&query=${encode(it)}" } ?: ""
        return "/api/v1/pos/customers?storeId=$storeId$queryPart"
    }

    fun customerActivity(customerId: Long): String =
        "/api/v1/pos/customers/$customerId/activity"

    fun terminalHeartbeat(terminalId: String): String =
        "/api/v1/pos/terminals/$terminalId/heartbeat"

    fun closeSession(sessionId: String): String =
        "/api/v1/pos/sessions/$sessionId/close"

    fun closeOfDayPack(sessionId: String): String =
        "/api/v1/pos/reports/close-of-day?sessionId=${encode(sessionId)}"

    /**
     * The server is asked for at most 100 conflicts per call.
     */
    fun syncConflicts(storeId: Long, terminalId: String): String =
        "/api/v1/pos/sync/conflicts?storeId=$storeId&terminalId=${encode(terminalId)}&limit=100"

    fun sale(saleId: String): String =
        "/api/v1/pos/sales/$saleId"

    fun saleByReference(saleReference: String): String =
        "/api/v1/pos/sales/by-reference/$saleReference"

    fun collectSale(saleId: String): String =
        "/api/v1/pos/sales/$saleId/collect"

    fun cancelTender(saleId: String, tenderId: String): String =
        "/api/v1/pos/sales/$saleId/tenders/$tenderId/cancel"

    fun voidSale(saleId: String): String =
        "/api/v1/pos/sales/$saleId/void"

    fun refundSale(saleId: String): String =
        "/api/v1/pos/sales/$saleId/refund"

    /**
     * Only non-blank dates are joined with '&', and the '?' is added only if something remains.
     * For example, store 7 with from "a" and a blank to gives
     * "/api/v1/pos/reconciliation/stores/7?from=a". The dates themselves are not encoded.
     */
    fun storeReconciliation(storeId: Long, fromDate: String?, toDate: String?): String {
        val query = buildList {
            fromDate?.takeIf { it.isNotBlank() }?.let { add("from=$it") }
            toDate?.takeIf { it.isNotBlank() }?.let { add("to=$it") }
        }.joinToString("&")
        return if (query.isBlank()) {
            "/api/v1/pos/reconciliation/stores/$storeId"
        } else {
            "/api/v1/pos/reconciliation/stores/$storeId?$query"
        }
    }
}
