/*
 * Failure codes carried by PrintResult.Failure and by PrinterAccessException.
 */
package com.garleza.pos.hardware

enum class PrinterFailureCode {
    NOT_CONFIGURED,
    PERMISSION_REQUIRED,
    BLUETOOTH_UNAVAILABLE,
    DEVICE_NOT_FOUND,
    CONNECTION_FAILED,
    WRITE_FAILED,
    PAPER_OUT,
    UNSUPPORTED,
}
