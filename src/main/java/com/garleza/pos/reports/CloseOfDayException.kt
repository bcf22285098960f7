/*
 * Holds one close-of-day report entry as plain title, detail and severity strings.
 */
package com.garleza.pos.reports

/**
 * Being a data class, equality and copy cover all three fields.
 */
data class CloseOfDayException(
    val title: String,
    val detail: String,
    val severity: String
)
