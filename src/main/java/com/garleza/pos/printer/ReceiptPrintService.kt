/*
 * Stores receipt print jobs and drives each through a claim, print and record cycle against the
 * receipt printer. enqueueAndPrint, retry and retryOutstanding all lead into process. process
 * prints only when the DAO claim updates exactly one row, then saves either the delivery policy's
 * result or a FAILED or BLOCKED job with a backoff time. printTest and testCashDrawer call the
 * printer directly and touch no stored job.
 */
package com.garleza.pos.printer

import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.PrintCopyType
import com.garleza.pos.db.PrintJobDao
import com.garleza.pos.db.PrintJobEntity
import com.garleza.pos.db.PrintJobStatus
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.hardware.CashDrawerOpenReason
import com.garleza.pos.hardware.CashDrawerOpenRequest
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.ReceiptCopyType
import com.garleza.pos.hardware.ReceiptPrintJob
import com.garleza.pos.hardware.ReceiptPrinter
import java.time.Clock
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class ReceiptPrintService(
    database: PosDatabase,
    private val printer: ReceiptPrinter,
    private val clock: Clock = Clock.systemUTC()
) {
    private val dao: PrintJobDao = database.printJobDao()

    /**
     * Live count of pending jobs as reported by the DAO; the service never updates it directly.
     */
    val pendingJobs: Flow<Int> = dao.observePendingCount()

    suspend fun enqueueAndPrint(
        receipt: ReceiptEntity,
        copyType: PrintCopyType = PrintCopyType.REPRINT
    ): PrintJobEntity {
        val now = clock.instant()
        val job = PrintJobEntity(
            localReceiptId = receipt.localReceiptId,
            receiptNumber = receipt.receiptNumber,
            printablePayload = receipt.printablePayload,
            copyType = copyType,
            createdAt = now,
            updatedAt = now
        )
        // The job is stored before printing so a failed print still leaves a row to retry; process
        // then reloads it by id.
        dao.upsert(job)
        return process(job.jobId)
    }

    suspend fun retry(jobId: String): PrintJobEntity? {
        // An unknown id yields null rather than an exception.
        val existing = dao.get(jobId) ?: return null
        // A BLOCKED job is reset to FAILED, due now, with its error cleared before process runs;
        // jobs in other states reach process unchanged.
        if (existing.jobStatus == PrintJobStatus.BLOCKED) {
            dao.upsert(
                existing.copy(
                    jobStatus = PrintJobStatus.FAILED,
                    nextAttemptAt = clock.instant(),
                    lastError = null,
                    updatedAt = clock.instant()
                )
            )
        }
        return process(jobId)
    }

    suspend fun retryOutstanding(): PrintRetrySummary {
        val now = clock.instant()
        // Passes a cutoff 120 seconds before now so stale printing jobs are recovered before the
        // outstanding list is read.
        dao.recoverStalePrinting(now.minusSeconds(STALE_PRINTING_SECONDS), now)
        val outstanding = dao.listOutstanding()
        var deviceConfirmed = 0
        var submittedUnconfirmed = 0
        var stillPending = 0

        outstanding.forEach { job ->
            if (job.jobStatus == PrintJobStatus.BLOCKED || job.jobStatus == PrintJobStatus.FAILED) {
                dao.upsert(
                    job.copy(
                        jobStatus = PrintJobStatus.FAILED,
                        nextAttemptAt = now,
                        lastError = null,
                        updatedAt = now
                    )
                )
            }

            // Anything not PRINTED or SUBMITTED_UNCONFIRMED counts as remaining, including jobs
            // whose claim failed. For example, 4 outstanding with 2 printed and 1 unconfirmed
            // gives remaining 1.
            when (process(job.jobId).jobStatus) {
                PrintJobStatus.PRINTED -> deviceConfirmed += 1
                PrintJobStatus.SUBMITTED_UNCONFIRMED -> submittedUnconfirmed += 1
                else -> stillPending += 1
            }
        }

        return PrintRetrySummary(
            attempted = outstanding.size,
            deviceConfirmed = deviceConfirmed,
            submittedUnconfirmed = submittedUnconfirmed,
            remaining = stillPending
        )
    }

    /**
     * No job is stored, so test prints never enter the retry queue or the pending count.
     */
    suspend fun printTest(): PrintResult {
        val timestamp = clock.instant()
        return printer.print(
            ReceiptPrintJob(
                jobId = UUID.randomUUID().toString(),
                receiptNumber = "TEST-${timestamp.epochSecond}",
                printablePayload = buildString {
                    appendLine("Emali2 POS")
                    appendLine("ESC/POS test receipt")
                    append("Time: $timestamp")
                },
                copyType = ReceiptCopyType.TEST
            )
        )
    }

    /**
     * Uses a fresh request id each call and writes no database record.
     */
    suspend fun testCashDrawer(): PrintResult = printer.openCashDrawer(
        CashDrawerOpenRequest(
            requestId = UUID.randomUUID().toString(),
            reason = CashDrawerOpenReason.HARDWARE_TEST
        )
    )

    private suspend fun process(jobId: String): PrintJobEntity {
        val now: Instant = clock.instant()
        // requireNotNull throws if the row no longer exists when it is read back.
        if (dao.claim(jobId, now) != 1) {
            // Job was not claimed; return its current state unchanged.
            return requireNotNull(dao.get(jobId))
        }
        // Re-read after the claim, so the attempt count and payload below reflect the row as it
        // stands after claiming.
        val claimed = requireNotNull(dao.get(jobId))
        val result = printer.print(
            ReceiptPrintJob(
                jobId = claimed.jobId,
                receiptNumber = claimed.receiptNumber,
                printablePayload = claimed.printablePayload,
                copyType = when (claimed.copyType) {
                    PrintCopyType.ORIGINAL -> ReceiptCopyType.ORIGINAL
                    PrintCopyType.REPRINT -> ReceiptCopyType.REPRINT
                }
            )
        )
        val completedAt = clock.instant()
        val updated = when (result) {
            is PrintResult.Success -> PrintDeliveryPolicy.complete(claimed, result, completedAt)
            is PrintResult.Failure -> {
                // Non-retryable failures or exhausted attempts block the job.
                val retryable = result.retryable && claimed.attemptCount < MAX_ATTEMPTS
                claimed.copy(
                    jobStatus = if (retryable) PrintJobStatus.FAILED else PrintJobStatus.BLOCKED,
                    nextAttemptAt = if (retryable) {
                        // For example, attemptCount 2 schedules the next try 30 seconds after
                        // completedAt.
                        completedAt.plusSeconds(backoffSeconds(claimed.attemptCount))
                    } else {
                        null
                    },
                    lastError = "${result.code.name}: ${result.safeMessage.take(240)}",
                    updatedAt = completedAt
                )
            }
        }
        // The new state is saved before returning, so the caller's copy matches the stored row.
        dao.upsert(updated)
        return updated
    }

    /**
     * Delays double from 15 to 120 seconds for attempts 1 to 4; zero, negative or 5 and above fall
     * to 300.
     */
    private fun backoffSeconds(attempt: Int): Long = when (attempt) {
        1 -> 15
        2 -> 30
        3 -> 60
        4 -> 120
        else -> 300
    }

    private companion object {
        const val MAX_ATTEMPTS = 5
        /**
         * Age in seconds used to build the stale-printing cutoff in retryOutstanding.
         */
        const val STALE_PRINTING_SECONDS = 120L
    }
}
