// Stand-in for the OIDC sign-in server (not rebuilt here): a plain HTTPS server on 127.0.0.1 with a
// discovery document, an authorization step that approves at once (there is no user or browser under
// Robolectric) and a token endpoint that issues tokens only for the codes it gave (PKCE checked).
// Its certificate is self-signed, made at start with the JDK's keytool; trustIt() makes this JVM's
// HttpsURLConnection (AppAuth's https-only connection builder) trust it.
package com.garleza.pos.stubs.oidc

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class OidcStandIn private constructor(private val server: HttpsServer, private val sslContext: SSLContext) {
    private class Grant(val clientId: String, val redirectUri: String, val codeChallenge: String?)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val accessTokens = ConcurrentHashMap.newKeySet<String>()

    /** When set, the token endpoint refuses every exchange (a failed sign-in). */
    @Volatile
    var refuseTokens: Boolean = false

    val issuer: String get() = "https://127.0.0.1:${server.address.port}/realms/pos"

    /** True for an access token this server issued and has not revoked. */
    fun isValidAccessToken(token: String): Boolean = token in accessTokens

    /** Makes this JVM's HTTPS connections trust the stand-in's certificate. */
    fun trustIt() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
    }

    /**
     * Plays the browser: sends the authorization request URI to the server and returns the redirect
     * it answers with (code and state on the app's redirect URI).
     */
    fun authorize(authorizationRequestUri: String): String {
        val connection = URI(authorizationRequestUri).toURL().openConnection() as HttpsURLConnection
        connection.sslSocketFactory = sslContext.socketFactory
        connection.instanceFollowRedirects = false
        try {
            check(connection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) { "authorization refused: ${connection.responseCode}" }
            return connection.getHeaderField("Location")
        } finally {
            connection.disconnect()
        }
    }

    fun stop() = server.stop(0)

    private fun start(): OidcStandIn {
        server.createContext("/realms/pos") { exchange ->
            runCatching {
                when (exchange.requestURI.path.removePrefix("/realms/pos")) {
                    "/.well-known/openid-configuration" -> discovery(exchange)
                    "/protocol/openid-connect/auth" -> authorization(exchange)
                    "/protocol/openid-connect/token" -> token(exchange)
                    else -> respond(exchange, 404, """{"error":"not_found"}""")
                }
            }.onFailure { respond(exchange, 500, """{"error":"server_error"}""") }
        }
        server.start()
        return this
    }

    private fun discovery(exchange: HttpExchange) = respond(
        exchange, 200,
        """{"issuer":"$issuer","authorization_endpoint":"$issuer/protocol/openid-connect/auth",""" +
            """"token_endpoint":"$issuer/protocol/openid-connect/token","jwks_uri":"$issuer/protocol/openid-connect/certs",""" +
            """"response_types_supported":["code"],"subject_types_supported":["public"],""" +
            """"id_token_signing_alg_values_supported":["ES256"],"code_challenge_methods_supported":["S256"]}""",
    )

    private fun authorization(exchange: HttpExchange) {
        val query = form(exchange.requestURI.rawQuery.orEmpty())
        val redirectUri = query["redirect_uri"]
        val clientId = query["client_id"]
        if (query["response_type"] != "code" || redirectUri == null || clientId == null) {
            respond(exchange, 400, """{"error":"invalid_request"}""")
            return
        }
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(clientId, redirectUri, query["code_challenge"])
        val location = buildString {
            append(redirectUri).append(if ('?' in redirectUri) '&' else '?')
            append("code=").append(code)
            query["state"]?.let { append("&state=").append(URLEncoder.encode(it, "UTF-8")) }
        }
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    private fun token(exchange: HttpExchange) {
        val body = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val subject = when (body["grant_type"]) {
            "authorization_code" -> codes.remove(body["code"].orEmpty())?.takeIf { grant ->
                grant.redirectUri == body["redirect_uri"] && grant.clientId == body["client_id"] &&
                    (grant.codeChallenge == null || grant.codeChallenge == s256(body["code_verifier"].orEmpty()))
            }?.clientId
            "refresh_token" -> refreshTokens[body["refresh_token"].orEmpty()]
            else -> null
        }
        if (subject == null || refuseTokens) {
            respond(exchange, 400, """{"error":"invalid_grant","error_description":"The sign-in code was refused."}""")
            return
        }
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        accessTokens += accessToken
        refreshTokens[refreshToken] = subject
        // The reply carries no id_token, which an OpenID Connect provider returns for the code
        // flow with openid scope. The tokens are random UUIDs rather than JWTs. The stated
        // expires_in of 300 is never enforced by isValidAccessToken. A refresh token stays usable
        // after it is redeemed.
        respond(
            exchange, 200,
            """{"access_token":"$accessToken","token_type":"Bearer","expires_in":300,"refresh_token":"$refreshToken","scope":"openid profile offline_access"}""",
        )
    }

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun form(text: String): Map<String, String> = text.split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val PASSWORD = "stand-in"

        /** The JDK's own TLS, whatever provider (e.g. Robolectric's Conscrypt) was put first. */
        private const val JDK_TLS = "SunJSSE"

        fun start(): OidcStandIn {
            val keyStoreFile = File.createTempFile("oidc-stand-in", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "oidc", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.path, "-storepass", PASSWORD, "-keypass", PASSWORD,
            ).redirectErrorStream(true).start()
            val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
            check(process.waitFor() == 0) { "keytool failed: $output" }
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                keyStoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) }
            }
            val keyManagers = KeyManagerFactory.getInstance("SunX509", JDK_TLS)
                .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
            val trustManagers = TrustManagerFactory.getInstance("PKIX", JDK_TLS)
                .apply { init(keyStore) }.trustManagers
            val sslContext = SSLContext.getInstance("TLS", JDK_TLS).apply { init(keyManagers, trustManagers, null) }
            val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.httpsConfigurator = HttpsConfigurator(sslContext)
            return OidcStandIn(server, sslContext).start()
        }
    }
}
