/*
 * Implements PosApi over HTTP using OkHttp and kotlinx.serialization JSON. Each public method
 * builds a path with PosApiPaths and hands it to one of a few private helpers: get and post unwrap
 * a server envelope and return its data, getRaw and postRaw decode the body directly, and
 * postNoContent discards it. Every helper moves to Dispatchers.IO and calls executeGet or
 * executePost. Those attach a bearer token and throw ApiException on any non-2xx status, and most
 * POSTs also carry signed terminal-proof headers. One OkHttp client and one Json instance are
 * built per HttpPosApiClient and shared by all calls.
 */
package com.garleza.pos.api

import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.ApiEnvelope
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.CancelTenderRequest
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.CatalogLookupSummary
import com.garleza.pos.model.CloseOfDayPackVerifier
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
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.SignedCloseOfDayPack
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.model.VoidSaleRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * tokenProvider is invoked again for every authenticated request, so a changed token takes effect
 * on the next call. When terminalRequestProofProvider is null, every POST except activateTerminal
 * fails with a 401 ApiException before anything is sent, because only postRaw turns the proof
 * requirement off.
 */
class HttpPosApiClient(
    private val baseUrl: String,
    private val tokenProvider: suspend () -> String,
    private val terminalRequestProofProvider: TerminalRequestProofProvider? = null
) : PosApi {
    /**
     * callTimeout bounds the whole call, including connecting and reading. A response can
     * therefore be cut off at 20 seconds even when the 10 second connect limit and the 15 second
     * per-read limit are each met.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()
    /**
     * ignoreUnknownKeys lets the server add response fields without breaking decoding. A missing
     * field that has no default still fails.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun getBootstrap(organizationId: Long?): BootstrapSummary =
        get(PosApiPaths.bootstrap(organizationId), BootstrapSummary.serializer())

    override suspend fun getCatalogBootstrap(storeId: Long): CatalogBootstrapSummary =
        get(PosApiPaths.catalogBootstrap(storeId), CatalogBootstrapSummary.serializer())

    override suspend fun lookupCatalog(storeId: Long, barcode: String): CatalogLookupSummary =
        get(PosApiPaths.catalogLookup(storeId, barcode), CatalogLookupSummary.serializer())

    override suspend fun searchCustomers(storeId: Long, query: String): List<PosCustomerSummary> =
        get(PosApiPaths.customers(storeId, query), ListSerializer(PosCustomerSummary.serializer()))

    override suspend fun getCustomerActivity(customerId: Long): PosCustomerActivitySummary =
        get(PosApiPaths.customerActivity(customerId), PosCustomerActivitySummary.serializer())

    /**
     * The response is decoded without the envelope, and no Idempotency-Key or proof headers are
     * sent. A bearer token is still required, since executePost always adds Authorization.
     */
    override suspend fun activateTerminal(request: ActivateTerminalRequest): ActivatedTerminal =
        postRaw(PosApiPaths.ACTIVATE_TERMINAL, request, ActivateTerminalRequest.serializer(), ActivatedTerminal.serializer())

    override suspend fun sendTerminalHeartbeat(terminalId: String, request: TerminalHeartbeatRequest) {
        // The server's reply body is ignored. The request still needs a token and a terminal
        // proof, and it carries no idempotency key.
        postNoContent(PosApiPaths.terminalHeartbeat(terminalId), request, TerminalHeartbeatRequest.serializer())
    }

    override suspend fun openSession(request: OpenSessionRequest, idempotencyKey: String): CashierSessionSummary =
        post(PosApiPaths.OPEN_SESSION, request, OpenSessionRequest.serializer(), CashierSessionSummary.serializer(), idempotencyKey)

    override suspend fun closeSession(
        sessionId: String,
        request: CloseSessionRequest,
        idempotencyKey: String
    ): CashierSessionSummary = post(PosApiPaths.closeSession(sessionId), request, CloseSessionRequest.serializer(), CashierSessionSummary.serializer(), idempotencyKey)

    /**
     * Makes two sequential authenticated GETs, first the pack and then the signing key, both
     * unwrapped from the envelope. It returns whatever CloseOfDayPackVerifier.verify produces for
     * that pair, and any failure in either GET throws before verification.
     */
    override suspend fun getCloseOfDayPack(sessionId: String): SignedCloseOfDayPack {
        val pack = get(PosApiPaths.closeOfDayPack(sessionId), SignedCloseOfDayPack.serializer())
        val trustedKey = get(PosApiPaths.CLOSE_OF_DAY_SIGNING_KEY, CloseOfDaySigningKey.serializer())
        return CloseOfDayPackVerifier.verify(pack, trustedKey)
    }

    override suspend fun submitOfflineSyncBatch(
        request: OfflineSyncBatchRequest,
        idempotencyKey: String
    ): OfflineSyncBatchResponse = post(
        PosApiPaths.SYNC_BATCHES,
        request,
        OfflineSyncBatchRequest.serializer(),
        OfflineSyncBatchResponse.serializer(),
        idempotencyKey
    )

    override suspend fun getTerminalSyncConflicts(
        storeId: Long,
        terminalId: String
    ): List<OfflineSyncConflictSummary> = get(
        PosApiPaths.syncConflicts(storeId, terminalId),
        ListSerializer(OfflineSyncConflictSummary.serializer())
    )

    override suspend fun createSale(request: CreateSaleRequest, idempotencyKey: String): SaleSummary =
        post(PosApiPaths.SALES, request, CreateSaleRequest.serializer(), SaleSummary.serializer(), idempotencyKey)

    override suspend fun getSale(saleId: String): SaleSummary =
        get(PosApiPaths.sale(saleId), SaleSummary.serializer())

    override suspend fun getSaleByReference(saleReference: String): SaleSummary =
        get(PosApiPaths.saleByReference(saleReference), SaleSummary.serializer())

    override suspend fun collectSale(
        saleId: String,
        request: CollectSaleRequest,
        idempotencyKey: String
    ): SaleCollectionSummary =
        post(PosApiPaths.collectSale(saleId), request, CollectSaleRequest.serializer(), SaleCollectionSummary.serializer(), idempotencyKey)

    override suspend fun cancelTender(
        saleId: String,
        tenderId: String,
        request: CancelTenderRequest,
        idempotencyKey: String
    ): SaleSummary =
        post(PosApiPaths.cancelTender(saleId, tenderId), request, CancelTenderRequest.serializer(), SaleSummary.serializer(), idempotencyKey)

    override suspend fun voidSale(saleId: String, request: VoidSaleRequest, idempotencyKey: String): SaleSummary =
        post(PosApiPaths.voidSale(saleId), request, VoidSaleRequest.serializer(), SaleSummary.serializer(), idempotencyKey)

    override suspend fun refundSale(saleId: String, request: RefundSaleRequest, idempotencyKey: String): SaleSummary =
        post(PosApiPaths.refundSale(saleId), request, RefundSaleRequest.serializer(), SaleSummary.serializer(), idempotencyKey)

    override suspend fun authorizeOverride(
        request: OverrideAuthorizeRequest,
        idempotencyKey: String
    ): OverrideAuthorizeSummary =
        post(PosApiPaths.AUTHORIZE_OVERRIDE, request, OverrideAuthorizeRequest.serializer(), OverrideAuthorizeSummary.serializer(), idempotencyKey)

    override suspend fun getStoreReconciliation(
        storeId: Long,
        fromDate: String?,
        toDate: String?
    ): StoreReconciliationSummary =
        get(PosApiPaths.storeReconciliation(storeId, fromDate, toDate), StoreReconciliationSummary.serializer())

    /**
     * Sends no Authorization header and decodes the body without an envelope. If the body lacks a
     * status field, the result is "UNKNOWN" because of the default in HealthResponse.
     */
    override suspend fun healthcheck(): String =
        getRaw("/actuator/health", HealthResponse.serializer(), authenticated = false).status

    /**
     * OkHttp's execute() blocks, so every helper runs it on Dispatchers.IO rather than on the
     * caller's dispatcher.
     */
    private suspend fun <ResponseT> get(path: String, responseSerializer: KSerializer<ResponseT>): ResponseT = withContext(Dispatchers.IO) {
        decodeEnvelope(executeGet(path), responseSerializer)
    }

    private suspend fun <ResponseT> getRaw(
        path: String,
        responseSerializer: KSerializer<ResponseT>,
        authenticated: Boolean = true
    ): ResponseT = withContext(Dispatchers.IO) {
        // The body must be the bare response object, because it is not unwrapped from an envelope.
        json.decodeFromString(responseSerializer, executeGet(path, authenticated))
    }

    private suspend fun <RequestT, ResponseT> post(
        path: String,
        payload: RequestT,
        payloadSerializer: KSerializer<RequestT>,
        responseSerializer: KSerializer<ResponseT>,
        idempotencyKey: String? = null
    ): ResponseT = withContext(Dispatchers.IO) {
        decodeEnvelope(executePost(path, payload, payloadSerializer, idempotencyKey), responseSerializer)
    }

    private suspend fun <RequestT, ResponseT> postRaw(
        path: String,
        payload: RequestT,
        payloadSerializer: KSerializer<RequestT>,
        responseSerializer: KSerializer<ResponseT>
    ): ResponseT = withContext(Dispatchers.IO) {
        // requiresTerminalProof = false is what makes activateTerminal the only POST without
        // signed proof headers.
        json.decodeFromString(responseSerializer, executePost(path, payload, payloadSerializer, requiresTerminalProof = false))
    }

    private suspend fun <RequestT> postNoContent(
        path: String,
        payload: RequestT,
        payloadSerializer: KSerializer<RequestT>
    ) = withContext(Dispatchers.IO) {
        executePost(path, payload, payloadSerializer)
        // The explicit Unit keeps the lambda from returning the response body string, so
        // postNoContent's type is Unit.
        Unit
    }

    private suspend fun executeGet(path: String, authenticated: Boolean = true): String {
        val request = Request.Builder()
            .url(url(path))
            .get()
            .apply {
                // requiredToken runs while the request is being built, so a missing token throws
                // before any network call.
                if (authenticated) addHeader("Authorization", "Bearer ${requiredToken()}")
            }
            .build()
        // use closes the response even when an exception is thrown. A null body is read as an
        // empty string, and a blank error body is replaced by a message naming the method and
        // path.
        http.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiException(response.code, body.ifBlank { "GET $path failed" })
            return body
        }
    }

    private suspend fun <RequestT> executePost(
        path: String,
        payload: RequestT,
        payloadSerializer: KSerializer<RequestT>,
        idempotencyKey: String? = null,
        requiresTerminalProof: Boolean = true
    ): String {
        // The payload is encoded once, and that same string is both sent as the body and signed.
        // This ties the proof to the exact bytes on the wire; re-encoding separately for either
        // purpose could make the two differ.
        val rawJson = json.encodeToString(payloadSerializer, payload)
        // A key of "  abc " becomes "abc". A null, empty or all-whitespace key becomes null, which
        // means no header is sent and null is the key that gets signed.
        val normalizedIdempotencyKey = idempotencyKey?.trim()?.takeIf(String::isNotBlank)
        val request = Request.Builder()
            .url(url(path))
            .addHeader("Content-Type", JSON)
            .apply {
                addHeader("Authorization", "Bearer ${requiredToken()}")
                if (normalizedIdempotencyKey != null) addHeader("Idempotency-Key", normalizedIdempotencyKey)
            }
            .post(rawJson.toRequestBody(JSON_MEDIA_TYPE))
            .apply {
                // Signed device-identity headers bound to the exact method, path, body and idempotency key.
                if (requiresTerminalProof) {
                    // A missing provider and a provider that returns null both produce the same
                    // 401 ApiException, before the request is sent.
                    val proofProvider = terminalRequestProofProvider
                        ?: throw ApiException(401, "This terminal cannot prove its enrolled device identity")
                    val proof = proofProvider.createProof(
                        TerminalRequestToSign(
                            method = "POST",
                            path = path,
                            body = rawJson.toByteArray(Charsets.UTF_8),
                            idempotencyKey = normalizedIdempotencyKey
                        )
                    ) ?: throw ApiException(401, "This terminal cannot prove its enrolled device identity")
                    // Each entry in the proof map is appended as its own header. addHeader adds
                    // to, rather than replaces, any header already set with the same name.
                    proof.asMap().forEach { (name, value) -> addHeader(name, value) }
                }
            }
            .build()
        http.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiException(response.code, body.ifBlank { "POST $path failed" })
            return body
        }
    }

    /**
     * The token is trimmed before use, and one that is blank or whitespace-only throws a 401
     * ApiException. For example, "  " trims to "" and throws.
     */
    private suspend fun requiredToken(): String = tokenProvider().trim()
        .takeIf(String::isNotEmpty)
        ?: throw ApiException(401, "No authenticated POS session is available")

    /**
     * The response is decoded as ApiEnvelope wrapping the requested type.
     */
    private fun <T> decodeEnvelope(payload: String, serializer: KSerializer<T>): T {
        val envelope = json.decodeFromString(ApiEnvelope.serializer(serializer), payload)
        // Even after a 2xx status, an envelope whose data is null becomes an ApiException. Its
        // message is the envelope's message, or "API returned no data" when that is also null.
        return envelope.data ?: throw ApiException(message = envelope.message ?: "API returned no data")
    }

    /**
     * Trailing slashes are stripped from baseUrl before the path is appended, so paths are
     * expected to begin with "/". For example, base "host//" with path "/p" gives "host/p".
     */
    private fun url(path: String): String = baseUrl.trimEnd('/') + path

    /**
     * The default on status means a health body missing that field still decodes.
     */
    @Serializable private data class HealthResponse(val status: String = "UNKNOWN")

    private companion object {
        const val JSON = "application/json"
        /**
         * The media type is parsed once. It is used for the request body, while the JSON string
         * itself is also sent as an explicit Content-Type header.
         */
        val JSON_MEDIA_TYPE = JSON.toMediaType()
    }
}
