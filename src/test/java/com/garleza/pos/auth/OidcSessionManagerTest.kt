package com.garleza.pos.auth

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OidcSessionManagerTest {
    @Test
    fun noStoredSessionIsUnauthenticatedAndGivesNoToken() {
        // The token store is EncryptedSharedPreferences under the key store's MasterKey.
        val manager = OidcSessionManager(
            ApplicationProvider.getApplicationContext(),
            issuer = "https://127.0.0.1/realms/pos",
            clientId = "pos",
            redirectUri = "com.garleza.pos:/oauth2redirect",
        )

        assertEquals(OidcSessionStatus.UNAUTHENTICATED, manager.sessionState.value.status)
        assertThrows(UnauthenticatedException::class.java) { runBlocking { manager.freshAccessToken() } }
        manager.signOut()
        assertEquals(OidcSessionState(OidcSessionStatus.UNAUTHENTICATED), manager.sessionState.value)
    }
}
