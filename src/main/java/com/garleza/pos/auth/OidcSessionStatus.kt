/*
 * Names the four session phases that OidcSessionManager publishes through sessionState.
 */
package com.garleza.pos.auth

enum class OidcSessionStatus {
    UNAUTHENTICATED,
    LOADING,
    AUTHENTICATED,
    ERROR,
}
