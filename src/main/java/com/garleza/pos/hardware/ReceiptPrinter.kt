/*
 * Suspending printer contract; printing and cash-drawer opening both report through PrintResult.
 */
package com.garleza.pos.hardware

interface ReceiptPrinter {
    suspend fun readiness(): PrinterReadiness
    suspend fun pairedDevices(): List<PrinterDevice>
    suspend fun print(job: ReceiptPrintJob): PrintResult
    suspend fun openCashDrawer(request: CashDrawerOpenRequest): PrintResult
}
