/*
 * Thrown when an access token is requested without an authorized session.
 */
package com.garleza.pos.auth

class UnauthenticatedException(
    message: String = "Sign in before calling the POS API.",
) : IllegalStateException(message)
