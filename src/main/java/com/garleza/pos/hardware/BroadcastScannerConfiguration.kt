package com.garleza.pos.hardware

import android.content.Intent

/**
 * The intent contract of a scanner that delivers barcodes as broadcasts. A blank category or
 * symbology extra means none is used.
 */
data class BroadcastScannerConfiguration(
    val enabled: Boolean = false,
    val action: String = "com.garleza.pos.SCAN",
    val category: String = Intent.CATEGORY_DEFAULT,
    val dataExtra: String = "com.symbol.datawedge.data_string",
    val symbologyExtra: String = "com.symbol.datawedge.label_type",
) {
    init {
        require(action.matches(IntentKey)) { "Scanner action is invalid" }
        require(dataExtra.matches(IntentKey)) { "Scanner data extra is invalid" }
    }

    private companion object {
        val IntentKey = Regex("^[A-Za-z0-9._-]{1,200}$")
    }
}
