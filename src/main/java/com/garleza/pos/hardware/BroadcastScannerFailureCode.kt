/*
 * Failure codes for BroadcastScannerStatus.failureCode; any non-null code makes ready false.
 */
package com.garleza.pos.hardware

enum class BroadcastScannerFailureCode {
    REGISTRATION_FAILED,
}
