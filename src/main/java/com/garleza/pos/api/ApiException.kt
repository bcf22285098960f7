/*
 * Unchecked API failure carrying a message and an optional status code, null when no code is
 * known.
 */
package com.garleza.pos.api

class ApiException(
    val statusCode: Int? = null,
    message: String,
) : RuntimeException(message)
