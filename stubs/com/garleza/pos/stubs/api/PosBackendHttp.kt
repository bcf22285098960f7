// Stand-in for the POS back-end API (not part of the app; see PosBackendStandIn): the HTTP side.
// Routes the endpoints of API.md to the ledger, answers {"data": T, "message"} (raw for the health
// check and terminal activation), and refuses with 401 a request without an accepted bearer token or a POST
// (other than activation) whose terminal-proof headers do not match its body and the key stored at
// activation. A POST with an Idempotency-Key answers again what that key was first answered.
package com.garleza.pos.stubs.api

import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.BootstrapTerminalSummary
import com.garleza.pos.model.CancelTenderRequest
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.CatalogLookupSummary
import com.garleza.pos.model.CloseOfDaySigningKey
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.OfflineSyncBatchRequest
import com.garleza.pos.model.OfflineSyncBatchResponse
import com.garleza.pos.model.OfflineSyncConflictSummary
import com.garleza.pos.model.OpenSessionRequest
import com.garleza.pos.model.OverrideAuthorizeRequest
import com.garleza.pos.model.OverrideAuthorizeSummary
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.SignedCloseOfDayPack
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.model.TerminalRequestProof
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class PosBackendHttp(
    private val ledger: PosBackendLedger,
    private val batches: OfflineSyncBatches,
    private val signer: CloseOfDaySigner,
    private val json: Json,
    private val acceptToken: (String) -> Boolean,
) : HttpHandler {

    private class Request(val method: String, val path: String, val query: Map<String, String>, private val exchange: HttpExchange, val body: ByteArray) {
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    private class Reply(val status: Int, val body: String)

    /** What a mutating endpoint did: its answer, and the session or sale it acted on. */
    private class Applied(val data: JsonElement, val message: String? = null, val subjectId: String? = null)

    override fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.use { it.readBytes() }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
                val name = pair.substringBefore('=')
                decode(name) to decode(pair.substringAfter('=', ""))
            }
            val request = Request(exchange.requestMethod.uppercase(), exchange.requestURI.rawPath, query, exchange, body)
            synchronized(ledger) { route(request) }
        } catch (error: StandInError) {
            Reply(error.status, failure(error.code, error.message))
        } catch (error: IllegalArgumentException) {
            // SerializationException is one: the body does not decode into the request type.
            Reply(400, failure("INVALID_REQUEST", error.message))
        } catch (error: Exception) {
            Reply(500, failure("INTERNAL_ERROR", error.toString()))
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(request: Request): Reply {
        if (request.path == "/actuator/health") {
            requireMethod(request, "GET")
            return Reply(200, """{"status":"UP"}""")
        }
        if (!request.path.startsWith(PREFIX)) throw StandInError(404, "NOT_FOUND", "No route for ${request.path}")
        val s = request.path.removePrefix(PREFIX).trim('/').split('/')
        val get = request.method == "GET"
        val post = request.method == "POST"
        return when {
            get && s == listOf("bootstrap", "me") -> read(request, BootstrapSummary.serializer()) {
                ledger.bootstrap(request.query["organizationId"]?.let { longValue("organizationId", it) })
            }
            get && s == listOf("catalog", "bootstrap") -> read(request, CatalogBootstrapSummary.serializer()) {
                ledger.catalogBootstrap(longParam(request, "storeId"))
            }
            get && s == listOf("catalog", "lookup") -> read(request, CatalogLookupSummary.serializer()) {
                ledger.lookup(longParam(request, "storeId"), param(request, "barcode"))
            }
            get && s == listOf("customers") -> read(request, ListSerializer(PosCustomerSummary.serializer())) {
                ledger.searchCustomers(longParam(request, "storeId"), request.query["query"])
            }
            get && s.size == 3 && s[0] == "customers" && s[2] == "activity" -> read(request, PosCustomerActivitySummary.serializer()) {
                ledger.customerActivity(longValue("customerId", s[1]))
            }
            post && s == listOf("terminals", "activate") -> {
                caller(request)
                val activated = ledger.activate(decode(request, ActivateTerminalRequest.serializer()))
                Reply(200, json.encodeToString(com.garleza.pos.model.ActivatedTerminal.serializer(), activated))
            }
            post && s.size == 3 && s[0] == "terminals" && s[2] == "heartbeat" -> mutate(request, null) { terminal, _ ->
                if (ledger.terminal(s[1]) !== terminal) throw StandInError(403, "TERMINAL_MISMATCH", "A terminal can only report its own heartbeat")
                val summary = ledger.heartbeat(terminal, decode(request, TerminalHeartbeatRequest.serializer()))
                Applied(json.encodeToJsonElement(BootstrapTerminalSummary.serializer(), summary))
            }
            post && s == listOf("sessions", "open") -> mutate(request, "SHIFT_OPEN") { terminal, caller ->
                val session = ledger.openSession(decode(request, OpenSessionRequest.serializer()), terminal, caller)
                Applied(json.encodeToJsonElement(CashierSessionSummary.serializer(), ledger.summary(session)), subjectId = session.id)
            }
            post && s.size == 3 && s[0] == "sessions" && s[2] == "close" -> mutate(request, "SHIFT_CLOSE") { terminal, _ ->
                val session = ledger.closeSession(s[1], decode(request, CloseSessionRequest.serializer()), terminal)
                Applied(json.encodeToJsonElement(CashierSessionSummary.serializer(), ledger.summary(session)), subjectId = session.id)
            }
            get && s == listOf("reports", "close-of-day") -> read(request, SignedCloseOfDayPack.serializer()) {
                signer.onTheWay(ledger.closeOfDayPack(param(request, "sessionId"), caller(request), signer))
            }
            get && s == listOf("reports", "close-of-day", "signing-key") -> read(request, CloseOfDaySigningKey.serializer()) {
                signer.signingKey
            }
            post && s == listOf("sync", "batches") -> mutate(request, "SYNC_BATCH") { terminal, caller ->
                val response = batches.submit(decode(request, OfflineSyncBatchRequest.serializer()), terminal, caller)
                Applied(json.encodeToJsonElement(OfflineSyncBatchResponse.serializer(), response))
            }
            get && s == listOf("sync", "conflicts") -> read(request, ListSerializer(OfflineSyncConflictSummary.serializer())) {
                batches.conflictsFor(
                    longParam(request, "storeId"),
                    param(request, "terminalId"),
                    request.query["limit"]?.let { longValue("limit", it).toInt() } ?: 100,
                )
            }
            post && s == listOf("sales") -> mutate(request, "SALE_CREATE") { terminal, caller ->
                val sale = ledger.createSale(decode(request, CreateSaleRequest.serializer()), terminal, caller)
                Applied(json.encodeToJsonElement(SaleSummary.serializer(), ledger.summary(sale)), subjectId = sale.id)
            }
            get && s.size == 2 && s[0] == "sales" -> read(request, SaleSummary.serializer()) {
                ledger.summary(ledger.sale(s[1]))
            }
            post && s.size == 3 && s[0] == "sales" && s[2] == "collect" -> {
                // A cash collection shares its key space with the batch's CASH_COLLECT.
                val cash = runCatching { decode(request, CollectSaleRequest.serializer()).tenderType == PosTenderType.CASH }.getOrDefault(false)
                mutate(request, if (cash) "CASH_COLLECT" else "COLLECT") { terminal, _ ->
                    val collection = ledger.collect(s[1], decode(request, CollectSaleRequest.serializer()), terminal)
                    Applied(json.encodeToJsonElement(SaleCollectionSummary.serializer(), collection), collection.message, subjectId = collection.sale.id)
                }
            }
            post && s.size == 5 && s[0] == "sales" && s[2] == "tenders" && s[4] == "cancel" -> mutate(request, "TENDER_CANCEL") { terminal, _ ->
                val sale = ledger.cancelTender(s[1], s[3], decode(request, CancelTenderRequest.serializer()).reason, terminal)
                Applied(json.encodeToJsonElement(SaleSummary.serializer(), ledger.summary(sale)), subjectId = sale.id)
            }
            post && s.size == 3 && s[0] == "sales" && s[2] == "refund" -> mutate(request, "SALE_REFUND") { terminal, _ ->
                val sale = ledger.refund(s[1], decode(request, RefundSaleRequest.serializer()), terminal)
                Applied(json.encodeToJsonElement(SaleSummary.serializer(), ledger.summary(sale)), subjectId = sale.id)
            }
            post && s == listOf("overrides", "authorize") -> mutate(request, "OVERRIDE") { terminal, _ ->
                val event = ledger.authorizeOverride(decode(request, OverrideAuthorizeRequest.serializer()), terminal)
                Applied(json.encodeToJsonElement(OverrideAuthorizeSummary.serializer(), event), event.message)
            }
            get && s.size == 3 && s[0] == "reconciliation" && s[1] == "stores" -> read(request, StoreReconciliationSummary.serializer()) {
                ledger.reconciliation(longValue("storeId", s[2]), request.query["from"], request.query["to"])
            }
            else -> throw StandInError(404, "NOT_FOUND", "No route for ${request.method} ${request.path}")
        }
    }

    private fun <T> read(request: Request, serializer: KSerializer<T>, answer: () -> T): Reply {
        caller(request)
        return Reply(200, envelope(json.encodeToJsonElement(serializer, answer()), null))
    }

    /**
     * A proven POST: bearer token, terminal proof, then the stored answer of its Idempotency-Key
     * (when [operation] keeps one) or a fresh one.
     */
    private fun mutate(request: Request, operation: String?, action: (PosBackendLedger.TerminalRecord, Caller) -> Applied): Reply {
        val caller = caller(request)
        val key = request.header(IDEMPOTENCY_KEY)?.trim()?.takeIf { it.isNotEmpty() }
        val terminal = prove(request, key)
        if (key != null && operation != null) {
            batches.replay(terminal, key)?.let { earlier ->
                if (earlier.operation != operation) throw StandInError(409, "IDEMPOTENCY_KEY_REUSED", "The key was used for ${earlier.operation}")
                return Reply(200, earlier.body)
            }
        }
        val applied = action(terminal, caller)
        val body = envelope(applied.data, applied.message)
        if (key != null && operation != null) batches.remember(terminal, key, IdempotentAnswer(operation, body, applied.subjectId))
        return Reply(200, body)
    }

    /** The caller named by the bearer token: a JWT's sub and preferred_username, or a digest of an opaque token. */
    private fun caller(request: Request): Caller {
        val header = request.header("Authorization")?.trim().orEmpty()
        val token = header.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim().orEmpty()
        if (token.isEmpty()) throw StandInError(401, "UNAUTHENTICATED", "A bearer token is required")
        if (!acceptToken(token)) throw StandInError(401, "INVALID_TOKEN", "The bearer token is not valid")
        val claims = token.split('.').takeIf { it.size == 3 }?.let { parts ->
            runCatching { json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).jsonObject }.getOrNull()
        }
        val subject = claims?.get("sub")?.jsonPrimitive?.contentOrNull
            ?: ("token:" + PosBackendLedger.sha256(token.toByteArray()).joinToString("") { "%02x".format(it) }.take(16))
        return Caller(subject, claims?.get("preferred_username")?.jsonPrimitive?.contentOrNull)
    }

    /** The terminal whose key signed this request (model TerminalRequestProof's canonical bytes). */
    private fun prove(request: Request, idempotencyKey: String?): PosBackendLedger.TerminalRecord {
        fun header(name: String) = request.header(name)?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw StandInError(401, "PROOF_MISSING", "The request carries no $name header")
        val terminalId = header(TERMINAL_ID)
        if (header(PROOF_VERSION) != TerminalRequestProof.VERSION.toString()) {
            throw StandInError(401, "PROOF_VERSION", "Unsupported terminal proof version")
        }
        val timestamp = header(PROOF_TIMESTAMP).toLongOrNull() ?: throw StandInError(401, "PROOF_INVALID", "The proof timestamp is not a number")
        val nonce = header(PROOF_NONCE)
        val digest = header(CONTENT_SHA256)
        val signature = header(PROOF_SIGNATURE)
        if (digest != TerminalRequestProof.bodyDigestBase64Url(request.body)) {
            throw StandInError(401, "PROOF_DIGEST_MISMATCH", "The content digest does not match the body")
        }
        val terminal = ledger.terminal(terminalId)?.takeIf { it.status == "ACTIVE" }
            ?: throw StandInError(401, "UNKNOWN_TERMINAL", "Terminal $terminalId is not active")
        val canonical = try {
            TerminalRequestProof.canonicalPayload(
                terminalId = terminalId,
                method = request.method,
                path = request.path,
                timestampEpochSeconds = timestamp,
                nonce = nonce,
                contentSha256 = digest,
                idempotencyKey = idempotencyKey,
            )
        } catch (error: IllegalArgumentException) {
            throw StandInError(401, "PROOF_INVALID", error.message ?: "The terminal proof is malformed")
        }
        if (!PosBackendLedger.verifyEcdsa(terminal.publicKey, canonical, signature)) {
            throw StandInError(401, "PROOF_SIGNATURE_INVALID", "The terminal proof signature does not verify")
        }
        return terminal
    }

    private fun <T> decode(request: Request, serializer: KSerializer<T>): T =
        json.decodeFromString(serializer, request.body.toString(Charsets.UTF_8))

    private fun requireMethod(request: Request, method: String) {
        if (request.method != method) throw StandInError(405, "METHOD_NOT_ALLOWED", "${request.path} takes $method")
    }

    private fun param(request: Request, name: String): String =
        request.query[name]?.takeIf { it.isNotBlank() } ?: throw StandInError(400, "MISSING_PARAMETER", "Query parameter $name is required")

    private fun longParam(request: Request, name: String): Long = longValue(name, param(request, name))

    private fun longValue(name: String, value: String): Long =
        value.trim().toLongOrNull() ?: throw StandInError(400, "INVALID_PARAMETER", "$name must be a whole number")

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    private fun envelope(data: JsonElement, message: String?): String =
        JsonObject(buildMap { put("data", data); message?.let { put("message", JsonPrimitive(it)) } }).toString()

    private fun failure(code: String, message: String?): String =
        JsonObject(mapOf("message" to JsonPrimitive(message ?: code), "code" to JsonPrimitive(code))).toString()

    private companion object {
        const val PREFIX = "/api/v1/pos/"
        const val IDEMPOTENCY_KEY = "Idempotency-Key"
        // The names of api/TerminalRequestProofHeaders' constants.
        const val TERMINAL_ID = "X-Emali-Terminal-Id"
        const val PROOF_VERSION = "X-Emali-Proof-Version"
        const val PROOF_TIMESTAMP = "X-Emali-Proof-Timestamp"
        const val PROOF_NONCE = "X-Emali-Proof-Nonce"
        const val CONTENT_SHA256 = "X-Emali-Content-SHA256"
        const val PROOF_SIGNATURE = "X-Emali-Proof-Signature"
    }
}
