package com.garleza.pos.hardware

sealed interface BuiltInPrintOutcome {
    /** The printer reported the job as printed. */
    data class Completed(val bytesAccepted: Int) : BuiltInPrintOutcome

    /** The vendor service took the job but gave no print confirmation. */
    data class SubmittedUnconfirmed(val bytesAccepted: Int) : BuiltInPrintOutcome

    data class Failed(val reason: BuiltInPrintFailure) : BuiltInPrintOutcome
}
