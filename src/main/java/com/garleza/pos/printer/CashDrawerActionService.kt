/*
 * Records and performs cash drawer opens tied to business events, storing one row per event so a
 * repeated event never pulses the drawer twice. openFor checks the automatic setting, inserts a
 * pending row keyed by a hash of reason and source id, sends the open command to the printer, then
 * overwrites the row with the confirmed, unconfirmed or failed outcome. recentActions exposes
 * stored rows from the DAO, and operatorMessage turns a row's status into text for the operator.
 */
package com.garleza.pos.printer

import com.garleza.pos.db.CashDrawerActionDao
import com.garleza.pos.db.CashDrawerActionEntity
import com.garleza.pos.db.CashDrawerActionReason
import com.garleza.pos.db.CashDrawerActionStatus
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.hardware.CashDrawerOpenReason
import com.garleza.pos.hardware.CashDrawerOpenRequest
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.PrinterFailureCode
import com.garleza.pos.hardware.ReceiptPrinter
import java.security.MessageDigest
import java.time.Clock
import kotlinx.coroutines.flow.Flow

class CashDrawerActionService(
    private val dao: CashDrawerActionDao,
    private val printer: ReceiptPrinter,
    private val automaticCashEventsEnabled: suspend () -> Boolean,
    private val clock: Clock = Clock.systemUTC()
) {
    val recentActions: Flow<List<CashDrawerActionEntity>> = dao.observeRecent()

    constructor(
        database: PosDatabase,
        printer: ReceiptPrinter,
        automaticCashEventsEnabled: suspend () -> Boolean,
        clock: Clock = Clock.systemUTC()
    ) : this(
        dao = database.cashDrawerActionDao(),
        printer = printer,
        automaticCashEventsEnabled = automaticCashEventsEnabled,
        clock = clock
    )

    /**
     * Returns null without writing anything when automatic cash events are off; otherwise returns
     * the stored row, either pre-existing or newly completed.
     */
    internal suspend fun openFor(event: CashDrawerBusinessEvent): CashDrawerActionEntity? {
        if (!automaticCashEventsEnabled()) return null
        val requested = CashDrawerActionEntity(
            businessEventKey = businessEventKey(event.reason, event.sourceId),
            reason = event.reason,
            storeId = event.storeId,
            terminalId = event.terminalId,
            localSessionId = event.localSessionId,
            localSaleId = event.localSaleId,
            remoteRefundId = event.remoteRefundId,
            requestedAt = clock.instant()
        )
        // The row is written before the printer is touched, so an event replayed after this point
        // finds it and never reaches the printer again.
        val insertedId = dao.insert(requested)
        // -1 means this business event was already recorded; return the existing record.
        if (insertedId == -1L) {
            // Throws if the conflicting row cannot be read back; the existing row is returned
            // whatever its status, even one still pending.
            return requireNotNull(dao.getByBusinessEventKey(requested.businessEventKey))
        }
        // A thrown printer exception becomes a non-retryable WRITE_FAILED failure, so it is stored
        // as FAILED instead of escaping after the row exists.
        val result = runCatching {
            printer.openCashDrawer(CashDrawerOpenRequest(requested.actionId, event.reason.toHardwareReason()))
        }.getOrElse {
            PrintResult.Failure(
                PrinterFailureCode.WRITE_FAILED,
                "The cash drawer outcome is unknown. Inspect the drawer before continuing.",
                retryable = false
            )
        }
        // Taken after the printer call, so it marks when the outcome was known.
        val completedAt = clock.instant()
        // Success maps the delivery confirmation onto the stored status; printer id and failure
        // text are cut to 160 and 240 characters before saving.
        val completed = when (result) {
            is PrintResult.Success -> requested.copy(
                status = when (result.confirmation) {
                    PrintResult.DeliveryConfirmation.DEVICE_CONFIRMED -> CashDrawerActionStatus.DEVICE_CONFIRMED
                    PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED -> CashDrawerActionStatus.SENT_UNCONFIRMED
                },
                printerId = result.printerId.take(160),
                completedAt = completedAt
            )
            is PrintResult.Failure -> requested.copy(
                status = CashDrawerActionStatus.FAILED,
                failureCode = result.code.name,
                failureMessage = result.safeMessage.take(240),
                completedAt = completedAt
            )
        }
        dao.upsert(completed)
        return completed
    }

    companion object {
        /**
         * Hashes "REASON:sourceId" as UTF-8 with SHA-256 and hex-encodes it, giving 64 lowercase
         * characters after "drawer:"; CASH_SALE with source S1 hashes "CASH_SALE:S1", so
         * CASH_REFUND with S1 gets a different key.
         */
        internal fun businessEventKey(reason: CashDrawerActionReason, sourceId: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("${reason.name}:$sourceId".toByteArray(Charsets.UTF_8))
                .joinToString(separator = "") { "%02x".format(it) }
            return "drawer:$digest"
        }
    }
}

/**
 * Appends a status-specific sentence to the caller's prefix; a REQUESTED row has no recorded
 * outcome, so the operator is told to inspect the drawer.
 */
internal fun CashDrawerActionEntity.operatorMessage(successPrefix: String): String =
    when (status) {
        CashDrawerActionStatus.DEVICE_CONFIRMED ->
            "$successPrefix The drawer device confirmed one open command."
        CashDrawerActionStatus.SENT_UNCONFIRMED ->
            "$successPrefix One drawer pulse was sent; this transport cannot confirm that the drawer opened."
        CashDrawerActionStatus.FAILED ->
            "$successPrefix ${safeMessage ?: "The drawer did not confirm an open command."}"
        CashDrawerActionStatus.REQUESTED ->
            "$successPrefix The drawer outcome is unknown. Inspect it before taking another action."
    }

private fun CashDrawerActionReason.toHardwareReason(): CashDrawerOpenReason = when (this) {
    CashDrawerActionReason.CASH_SALE -> CashDrawerOpenReason.CASH_SALE
    CashDrawerActionReason.CASH_REFUND -> CashDrawerOpenReason.CASH_REFUND
    CashDrawerActionReason.SUPERVISOR_NO_SALE -> CashDrawerOpenReason.SUPERVISOR_NO_SALE
}
