/*
 * Maps a successful print result onto the claimed job record and picks the status from the
 * delivery confirmation. It returns a data-class copy of the claimed job, and the printer id from
 * the result replaces the one the claim held.
 */
package com.garleza.pos.printer

import com.garleza.pos.db.PrintJobEntity
import com.garleza.pos.db.PrintJobStatus
import com.garleza.pos.hardware.PrintResult
import java.time.Instant

object PrintDeliveryPolicy {
    /**
     * This note is stored in lastError for unconfirmed deliveries so that the operator checks the
     * printer before reprinting.
     */
    const val UNCONFIRMED_OPERATOR_NOTE = "Transport accepted the receipt bytes but did not confirm paper output; verify before reprinting"

    /**
     * Both outcomes stamp updatedAt; only DEVICE_CONFIRMED sets printedAt and clears lastError,
     * while an unconfirmed delivery keeps the operator note in lastError.
     */
    fun complete(claimed: PrintJobEntity, result: PrintResult.Success, completedAt: Instant): PrintJobEntity {
        // The when expression has no else branch, so adding a confirmation value forces a new
        // branch here.
        return when (result.confirmation) {
            PrintResult.DeliveryConfirmation.DEVICE_CONFIRMED -> claimed.copy(
                jobStatus = PrintJobStatus.PRINTED,
                printerId = result.printerId,
                updatedAt = completedAt,
                printedAt = completedAt,
                lastError = null,
            )
            PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED -> claimed.copy(
                jobStatus = PrintJobStatus.SUBMITTED_UNCONFIRMED,
                printerId = result.printerId,
                updatedAt = completedAt,
                printedAt = null,
                lastError = UNCONFIRMED_OPERATOR_NOTE,
            )
        }
    }
}
