/*
 * Runs an OIDC authorization-code sign-in through AppAuth and keeps the resulting AuthState as
 * JSON in encrypted preferences. createAuthorizationIntent fetches the issuer's discovery
 * configuration and builds the sign-in intent; the caller launches it and passes the result to
 * completeAuthorization, which exchanges the code for tokens and saves them. freshAccessToken then
 * hands out access tokens from the stored state, and signOut clears it. Most steps publish their
 * progress to sessionState, which starts from the state loaded at construction.
 */
package com.garleza.pos.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration

/**
 * Manages OAuth2/OIDC login state using the authorization code flow
 * via AppAuth.
 *
 * Token persistence uses EncryptedSharedPreferences so that tokens
 * survive app restarts and are protected by the Keystore master key.
 */
class OidcSessionManager(
    context: Context,
    private val issuer: String,
    private val clientId: String,
    private val redirectUri: String,
) {
    /**
     * The application context is kept rather than the passed one, so the service and preferences
     * are not tied to whichever Activity built the manager.
     */
    private val appContext = context.applicationContext
    private val authorizationService = AuthorizationService(appContext)
    /**
     * Keys use AES256_SIV, which is deterministic, so the same key name always finds its entry;
     * values use AES256_GCM under the Keystore master key.
     */
    private val preferences: SharedPreferences = EncryptedSharedPreferences.create(
        appContext,
        PREFERENCES_FILE,
        MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Must stay declared after preferences, because loadAuthState reads them during construction.
     * Volatile because AppAuth callbacks replace it while coroutines read it.
     */
    @Volatile
    private var authState: AuthState = loadAuthState()
    /**
     * Starts as AUTHENTICATED or UNAUTHENTICATED only, from the loaded state, never LOADING or
     * ERROR.
     */
    private val mutableSessionState = MutableStateFlow(stateFrom(authState))
    val sessionState: StateFlow<OidcSessionState> = mutableSessionState.asStateFlow()

    /**
     * Publishes LOADING before network discovery. Any failure sets ERROR with the exception's
     * message and is rethrown, so the caller gets both the state and the exception.
     */
    suspend fun createAuthorizationIntent(): Intent {
        mutableSessionState.value = OidcSessionState(OidcSessionStatus.LOADING, "Opening secure sign-in…")
        return try {
            val configuration = fetchServiceConfiguration()
            // offline_access is the standard OIDC scope for requesting a refresh token, which
            // later token refreshes depend on.
            val request = AuthorizationRequest.Builder(
                configuration,
                clientId,
                "code",
                Uri.parse(redirectUri),
            ).setScope("openid profile offline_access").build()
            authorizationService.getAuthorizationRequestIntent(request)
        } catch (e: Throwable) {
            mutableSessionState.value = OidcSessionState(
                OidcSessionStatus.ERROR,
                e.message ?: "Could not start sign-in.",
            )
            throw e
        }
    }

    /**
     * A null intent counts as cancellation: UNAUTHENTICATED and false, with no exception. A
     * missing response gives ERROR and false. True is returned only after a successful token
     * exchange; a failed exchange throws.
     */
    suspend fun completeAuthorization(data: Intent?): Boolean {
        if (data == null) {
            mutableSessionState.value =
                OidcSessionState(OidcSessionStatus.UNAUTHENTICATED, "Sign-in was cancelled.")
            return false
        }
        val response = AuthorizationResponse.fromIntent(data)
        val exception = AuthorizationException.fromIntent(data)
        if (response == null) {
            mutableSessionState.value = OidcSessionState(
                OidcSessionStatus.ERROR,
                exception?.errorDescription ?: exception?.message ?: "Authorization did not complete.",
            )
            return false
        }
        mutableSessionState.value = OidcSessionState(OidcSessionStatus.LOADING, "Completing secure sign-in…")
        // Built apart from authState and assigned only once a token arrives, so a failed exchange
        // leaves the previous session in place.
        val establishedState = AuthState(response, exception)
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                authorizationService.performTokenRequest(response.createTokenExchangeRequest()) { tokenResponse, tokenException ->
                    establishedState.update(tokenResponse, tokenException)
                    if (tokenResponse != null) {
                        authState = establishedState
                        persistAuthState()
                        mutableSessionState.value = stateFrom(authState)
                        continuation.resume(Unit)
                    } else {
                        val failure = tokenException ?: IllegalStateException("The identity service returned no token.")
                        mutableSessionState.value = OidcSessionState(
                            OidcSessionStatus.ERROR,
                            tokenException?.errorDescription ?: failure.message,
                        )
                        continuation.resumeWithException(failure)
                    }
                }
            }
            return true
        } catch (e: Throwable) {
            // The token callback may already have set ERROR with the server's own description;
            // this keeps that message and only fills in ERROR for other failures, such as
            // cancellation.
            if (mutableSessionState.value.status != OidcSessionStatus.ERROR) {
                mutableSessionState.value = OidcSessionState(OidcSessionStatus.ERROR, e.message)
            }
            throw e
        }
    }

    /** Returns a currently valid access token, refreshing it if needed. */
    suspend fun freshAccessToken(): String {
        // Captured locally so a concurrent signOut cannot swap the state in the middle of this
        // call.
        val state = authState
        if (!state.isAuthorized) throw UnauthenticatedException()
        return suspendCancellableCoroutine { continuation ->
            state.performActionWithFreshTokens(authorizationService) { token, _, exception ->
                persistAuthState()
                if (exception != null) {
                    mutableSessionState.value = OidcSessionState(
                        OidcSessionStatus.ERROR,
                        exception.errorDescription ?: exception.message,
                    )
                    continuation.resumeWithException(exception)
                } else if (token.isNullOrBlank()) {
                    continuation.resumeWithException(
                        UnauthenticatedException("The identity service returned no access token."),
                    )
                } else {
                    continuation.resume(token)
                }
            }
        }
    }

    fun signOut() {
        // The in-memory state is reset at once, while apply() removes the stored copy
        // asynchronously.
        authState = AuthState()
        preferences.edit().remove(AUTH_STATE_KEY).apply()
        mutableSessionState.value = OidcSessionState(OidcSessionStatus.UNAUTHENTICATED)
    }

    private suspend fun fetchServiceConfiguration(): AuthorizationServiceConfiguration =
        suspendCancellableCoroutine { continuation ->
            AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(issuer),
            ) { configuration, exception ->
                if (configuration != null) continuation.resume(configuration)
                else continuation.resumeWithException(
                    exception ?: IllegalStateException("OIDC discovery returned no configuration."),
                )
            }
        }

    /**
     * Missing or unparseable JSON yields an empty, unauthorized AuthState instead of throwing.
     */
    private fun loadAuthState(): AuthState =
        preferences.getString(AUTH_STATE_KEY, null)?.let { runCatching { AuthState.jsonDeserialize(it) }.getOrNull() }
            ?: AuthState()

    private fun persistAuthState() {
        preferences.edit().putString(AUTH_STATE_KEY, authState.jsonSerializeString()).apply()
    }

    private fun stateFrom(state: AuthState): OidcSessionState =
        if (state.isAuthorized) OidcSessionState(OidcSessionStatus.AUTHENTICATED)
        else OidcSessionState(OidcSessionStatus.UNAUTHENTICATED)

    /**
     * Changing either name leaves already saved tokens unreachable.
     */
    private companion object {
        const val PREFERENCES_FILE = "emali2_pos_oidc"
        const val AUTH_STATE_KEY = "auth_state"
    }
}
