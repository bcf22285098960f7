/*
 * Exercises HttpPosApiClient over real HTTP against a JDK HttpServer bound to an ephemeral
 * loopback port. Each test fills routes with a canned status and body per exact request URI, calls
 * the client, then inspects the recorded exchanges or the parsed result. Request proofs come from
 * JcaProofProvider, which signs with an in-memory EC key so a test can verify the signature the
 * server received. JUnit builds a fresh instance per test, and so a fresh server, key and maps,
 * and @After stops that server.
 */
package com.garleza.pos.api

import com.garleza.pos.model.CloseOfDayIntegritySummary
import com.garleza.pos.model.CloseOfDayPayload
import com.garleza.pos.model.CloseOfDayRefundSummary
import com.garleza.pos.model.CloseOfDaySalesSummary
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.PosSaleStatus
import com.garleza.pos.model.TerminalRequestProof
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpPosApiClientTest {
    /**
     * A snapshot of one request: the raw URI including any query string, the first value of each
     * header, and the full body bytes.
     */
    private class Exchange(val method: String, val path: String, val headers: Map<String, String?>, val body: ByteArray)

    /**
     * Keyed by the request URI exactly as received, query included; an unmatched URI is answered
     * 404 with an empty body.
     */
    private val routes = mutableMapOf<String, Pair<Int, String>>()
    private val exchanges = mutableListOf<Exchange>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            // Only the first value of each header is kept, under the key spelling the server's
            // Headers map reports, which is why the signed-POST test lowercases names before
            // lookup.
            val headers = exchange.requestHeaders.keys.associateWith { exchange.requestHeaders.getFirst(it) }
            exchanges += Exchange(exchange.requestMethod, exchange.requestURI.toString(), headers, body)
            val (status, answer) = routes[exchange.requestURI.toString()] ?: (404 to "")
            val bytes = answer.toByteArray()
            // A length of -1 tells HttpServer there is no response body, so an empty route answer
            // sends headers only.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        /**
         * The server is started at construction, so the ephemeral port read into baseUrl below is
         * already bound.
         */
        start()
    }
    private val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val terminalId = "6f1c1a52-7a0e-4d53-9a51-1d7d3f0e2b11"
    private val terminalKey = ecKeyPair()

    /** Signs like the device provider, with a plain JCA key; null when [enrolled] is false. */
    private inner class JcaProofProvider(private val enrolled: Boolean = true) : TerminalRequestProofProvider {
        // Returns null when not enrolled. Otherwise it fixes the nonce and timestamp so the proof
        // is deterministic, digests the request body, builds the canonical payload from the same
        // values, and signs it with terminalKey.
        override suspend fun createProof(request: TerminalRequestToSign): TerminalRequestProofHeaders? {
            if (!enrolled) return null
            // Bytes 0 to 23, which encode as 32 URL-safe Base64 characters without padding.
            val nonce = base64Url(ByteArray(24) { it.toByte() })
            val digest = TerminalRequestProof.bodyDigestBase64Url(request.body)
            val payload = TerminalRequestProof.canonicalPayload(
                terminalId = terminalId, method = request.method, path = request.path, timestampEpochSeconds = 1_700_000_000,
                nonce = nonce, contentSha256 = digest, idempotencyKey = request.idempotencyKey,
            )
            return TerminalRequestProofHeaders(terminalId, TerminalRequestProof.VERSION, 1_700_000_000, nonce, digest, base64Url(sign(terminalKey, payload)))
        }
    }

    /**
     * The token supplier returns padded text; the first test expects "Bearer token-1", so the
     * header carries it trimmed.
     */
    private fun client(enrolled: Boolean = true) = HttpPosApiClient(baseUrl, { " token-1 " }, JcaProofProvider(enrolled))

    @After
    fun stop() = server.stop(0)

    @Test
    fun getUnwrapsTheEnvelopeAndReadsNumbersOrStrings() = runBlocking<Unit> {
        // Mixes JSON numbers, numeric strings, an empty string and nulls to check lenient reading,
        // e.g. "12" becomes 12L, "" becomes null and the number 123456 becomes the string
        // "123456".
        routes["/api/v1/pos/sales/s-1"] = 200 to """{"message":"ok","data":{"id":"s-1","saleReference":"R-1","status":"PAID","currency":"KES",
            "organizationId":"12","storeId":7,"totalAmount":150.50,"paidAmount":"100.25","refundedAmount":null,"outstandingAmount":"",
            "customer":{"customerProfileId":null,"pointsBalance":"40"},"receipt":{"receiptNumber":"RC-1","printablePayload":"x","fiscalInvoiceNumber":123456}}}"""

        val sale = client().getSale("s-1")

        assertEquals("Bearer token-1", exchanges.single().headers["Authorization"])
        assertEquals(PosSaleStatus.PAID, sale.status)
        assertEquals(12L, sale.organizationId)
        assertEquals(7L, sale.storeId)
        assertEquals(BigDecimal("150.50"), sale.totalAmount)
        assertEquals(BigDecimal("100.25"), sale.paidAmount)
        assertNull(sale.refundedAmount)
        assertNull(sale.outstandingAmount)
        assertNull(sale.customer?.customerProfileId)
        assertEquals(40L, sale.customer?.pointsBalance)
        assertEquals("123456", sale.receipt?.fiscalInvoiceNumber)
    }

    @Test
    fun failuresRaiseApiException() = runBlocking<Unit> {
        // Three failure shapes: a non-2xx text body becomes the message, a 200 envelope with null
        // data uses its message, and an empty 409 falls back to a method-and-path message.
        routes["/api/v1/pos/sales/gone"] = 404 to "Sale not found"
        routes["/api/v1/pos/sales/empty"] = 200 to """{"data":null,"message":"Sale is archived"}"""
        routes["/api/v1/pos/sales"] = 409 to ""

        val notFound = assertThrows(ApiException::class.java) { runBlocking { client().getSale("gone") } }
        assertEquals(404, notFound.statusCode)
        assertEquals("Sale not found", notFound.message)
        val noData = assertThrows(ApiException::class.java) { runBlocking { client().getSale("empty") } }
        assertEquals("Sale is archived", noData.message)
        val conflict = assertThrows(ApiException::class.java) { runBlocking { client().createSale(saleRequest(), "k1") } }
        assertEquals(409, conflict.statusCode)
        assertEquals("POST /api/v1/pos/sales failed", conflict.message)

        // With no proof, the client fails with 401 before sending, as the unchanged exchange count
        // shows.
        val calls = exchanges.size
        val unproven = assertThrows(ApiException::class.java) { runBlocking { client(enrolled = false).createSale(saleRequest(), "k1") } }
        assertEquals(401, unproven.statusCode)
        assertEquals("an unproven POST never leaves the device", calls, exchanges.size)
    }

    @Test
    fun signedPostCarriesADigestAndAVerifiableSignature() = runBlocking<Unit> {
        routes["/api/v1/pos/sales"] = 200 to """{"data":{"id":"s-9","saleReference":"R-9","status":"OPEN","currency":"KES"}}"""

        // The padded idempotency key must arrive trimmed, as asserted below.
        client().createSale(saleRequest(), " android-sale-create:local-9 ")

        val post = exchanges.single()
        // Header names are lowercased so lookups do not depend on how the server spelled them.
        val headers = post.headers.mapKeys { it.key.lowercase() }
        fun header(name: String) = checkNotNull(headers[name.lowercase()]) { "missing $name" }
        assertEquals("android-sale-create:local-9", header("Idempotency-Key"))
        assertEquals("1", header(TerminalRequestProofHeaders.PROOF_VERSION))
        assertEquals(terminalId, header(TerminalRequestProofHeaders.TERMINAL_ID))
        // Recomputes SHA-256 over the bytes the server actually received, as Base64url without
        // padding, so the digest header is checked against the real body.
        val digest = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(post.body))
        assertEquals(digest, header(TerminalRequestProofHeaders.CONTENT_SHA256))
        // Rebuilds the canonical payload only from what arrived on the wire and verifies it with
        // the public half of terminalKey. Any change to a header or the body between signing and
        // sending breaks verification.
        val signed = TerminalRequestProof.canonicalPayload(
            terminalId = header(TerminalRequestProofHeaders.TERMINAL_ID), method = post.method, path = post.path,
            timestampEpochSeconds = header(TerminalRequestProofHeaders.PROOF_TIMESTAMP).toLong(),
            nonce = header(TerminalRequestProofHeaders.PROOF_NONCE), contentSha256 = digest,
            idempotencyKey = header("Idempotency-Key"),
        )
        val verifier = Signature.getInstance("SHA256withECDSA").apply { initVerify(terminalKey.public); update(signed) }
        assertTrue(verifier.verify(Base64.getUrlDecoder().decode(header(TerminalRequestProofHeaders.PROOF_SIGNATURE))))
    }

    @Test
    fun closeOfDayPackIsAcceptedOnlyWhenItsSignatureChecksOut() = runBlocking<Unit> {
        val signingKey = ecKeyPair()
        val publicKey = Base64.getEncoder().encodeToString(signingKey.public.encoded)
        routes["/api/v1/pos/reports/close-of-day/signing-key"] = 200 to
            """{"data":{"signatureAlgorithm":"SHA256withECDSA","signingKeyId":"cod-1","signingPublicKeyBase64":"$publicKey"}}"""
        val canonical = Json.encodeToString(CloseOfDayPayload.serializer(), closePayload(BigDecimal("500.00")))
        // Serves a close-of-day pack whose payloadSha256 is recomputed from the given canonical
        // text on every call, so a rejection in the tampered cases comes from the signature or key
        // id, not the hash.
        fun serve(canonicalPayload: String, keyId: String = "cod-1", signature: ByteArray = sign(signingKey, canonical.toByteArray())) {
            val pack = buildJsonObject {
                put("packId", "pack-1")
                // The unsigned copy of the payload claims another closing cash.
                put("payload", Json.encodeToJsonElement(CloseOfDayPayload.serializer(), closePayload(BigDecimal("900.00"))))
                put("canonicalPayload", canonicalPayload)
                put("payloadSha256", MessageDigest.getInstance("SHA-256").digest(canonicalPayload.toByteArray()).joinToString("") { "%02x".format(it) })
                put("signatureAlgorithm", "SHA256withECDSA")
                put("signingKeyId", keyId)
                put("signingPublicKeyBase64", publicKey)
                put("signatureBase64", Base64.getEncoder().encodeToString(signature))
            }
            // The session id "sess 1" is expected form-encoded as "sess+1" in the query.
            routes["/api/v1/pos/reports/close-of-day?sessionId=sess+1"] = 200 to JsonObject(mapOf("data" to pack)).toString()
        }

        serve(canonical)
        val verified = client().getCloseOfDayPack("sess 1")
        // Getting 500.00 rather than the 900.00 in the unsigned payload field shows the result is
        // read from the verified canonical text.
        assertEquals(BigDecimal("500.00"), verified.payload.closingCash)

        // Altering the canonical text after signing leaves the hash consistent but the signature
        // invalid.
        serve(canonical.replace("\"500.00\"", "\"50.00\""))
        assertThrows(IllegalArgumentException::class.java) { runBlocking { client().getCloseOfDayPack("sess 1") } }
        // A key id other than the signing-key endpoint's cod-1 is rejected, even though the
        // signature itself is valid.
        serve(canonical, keyId = "cod-2")
        assertThrows(IllegalArgumentException::class.java) { runBlocking { client().getCloseOfDayPack("sess 1") } }
        // A signature from an unrelated key is rejected, although the key id and the published
        // public key match.
        serve(canonical, signature = sign(ecKeyPair(), canonical.toByteArray()))
        assertThrows(IllegalArgumentException::class.java) { runBlocking { client().getCloseOfDayPack("sess 1") } }
    }

    private fun saleRequest() = CreateSaleRequest(sessionId = "sess 1", saleReference = "R-9", currency = "KES", lines = emptyList())

    /**
     * variance is derived as closingCash minus 500.00, e.g. 500.00 gives 0.00 and 900.00 gives
     * 400.00.
     */
    private fun closePayload(closingCash: BigDecimal) = CloseOfDayPayload(
        packVersion = 1, sessionId = "sess 1", sessionRef = "SR-1", organizationId = 1, storeId = 7, terminalId = terminalId,
        terminalCode = "T1", laneCode = "L1", cashierSubject = "cashier", status = "SUBMITTED", currency = "KES",
        openingFloat = BigDecimal("100.00"), expectedCash = BigDecimal("500.00"), closingCash = closingCash,
        variance = closingCash - BigDecimal("500.00"), openedAt = "2025-01-01T08:00:00Z", closedAt = "2025-01-01T17:00:00Z",
        submittedAt = "2025-01-01T17:01:00Z",
        sales = CloseOfDaySalesSummary(3, BigDecimal("400.00"), BigDecimal("400.00"), BigDecimal.ZERO, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0),
        refundsProcessed = CloseOfDayRefundSummary(0, BigDecimal.ZERO),
        integrity = CloseOfDayIntegritySummary(BigDecimal("500.00"), true, 0, 0),
        sealedBySubject = "server", sealedAt = "2025-01-01T17:01:00Z",
    )

    /**
     * Creates a fresh 256-bit EC key pair on each call, so each test instance signs with its own
     * terminal key.
     */
    private fun ecKeyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    private fun sign(keyPair: KeyPair, bytes: ByteArray): ByteArray =
        Signature.getInstance("SHA256withECDSA").apply { initSign(keyPair.private); update(bytes) }.sign()

    private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
