/*
 * Pairs a session status with an optional user-facing message.
 */
package com.garleza.pos.auth

data class OidcSessionState(
    val status: OidcSessionStatus,
    val message: String? = null,
)
