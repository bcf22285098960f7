/*
 * Formats and parses money as two-decimal amounts, and shows a dash for blank text.
 */
package com.garleza.pos.ui.common

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

fun BigDecimal.asMoney(currency: String? = null): String {
    val amount = setScale(2, RoundingMode.HALF_UP).toPlainString()
    // A currency prefix appears only if the code trims to three letters, so " usd" with 2.345
    // gives "USD 2.35".
    val code = currency?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.matches("[A-Z]{3}".toRegex()) }
    return if (code != null) "$code $amount" else amount
}

fun String?.orDash(): String = if (isNullOrBlank()) "--" else this

/**
 * Returns null for blank or unparsable text.
 */
fun String.toMoneyOrNull(): BigDecimal? = trim()
    .takeIf { it.isNotBlank() }
    ?.let { runCatching { BigDecimal(it) }.getOrNull() }
    ?.setScale(2, RoundingMode.HALF_UP)
