/*
 * Reasons carried by BuiltInPrintOutcome.Failed when a built-in printer job fails.
 */
package com.garleza.pos.hardware

enum class BuiltInPrintFailure {
    BUSY,
    PAPER_OUT,
    COVER_OPEN,
    OFFLINE,
    PERMISSION_REQUIRED,
    UNSUPPORTED,
    UNKNOWN,
}
