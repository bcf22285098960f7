/*
 * Print job states; queue queries match them by name.
 */
package com.garleza.pos.db

enum class PrintJobStatus {
    PENDING,
    PRINTING,
    PRINTED,
    SUBMITTED_UNCONFIRMED,
    FAILED,
    BLOCKED,
}
