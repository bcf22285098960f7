/*
 * A labelled tender amount as an exact BigDecimal, with an accent tone.
 */
package com.garleza.pos.ui.screens.reports

import com.garleza.pos.ui.common.AccentTone
import java.math.BigDecimal

data class TenderMixEntry(
    val label: String,
    val amount: BigDecimal,
    val tone: AccentTone,
)
