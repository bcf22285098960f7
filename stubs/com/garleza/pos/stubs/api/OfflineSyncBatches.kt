// Stand-in for the POS back-end API (not part of the app; see PosBackendStandIn): idempotent
// answers, the offline replay batch and its sync conflicts. A batch gets exactly one result per
// mutation, in order; a payload's sessionMutationId / saleMutationId names an earlier mutation of the
// same batch. A mutation whose idempotency key was already applied (by a batch or a direct call)
// answers ALREADY_APPLIED with the resource as it is now; a refused one answers REJECTED and opens
// (or counts again) a conflict that a manager resolves through PosBackendStandIn.resolveConflict.
package com.garleza.pos.stubs.api

import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.OfflineSyncBatchRequest
import com.garleza.pos.model.OfflineSyncBatchResponse
import com.garleza.pos.model.OfflineSyncConflictResolution
import com.garleza.pos.model.OfflineSyncConflictStatus
import com.garleza.pos.model.OfflineSyncConflictSummary
import com.garleza.pos.model.OfflineSyncMutation
import com.garleza.pos.model.OfflineSyncMutationResult
import com.garleza.pos.model.OfflineSyncMutationStatus
import com.garleza.pos.model.OfflineSyncOperation
import com.garleza.pos.model.OpenSessionRequest
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.SaleCollectionSummary
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** What a key was first answered with; subjectId is the session or sale the operation acted on. */
internal class IdempotentAnswer(val operation: String, val body: String, val subjectId: String?)

/** A mutation that may succeed later (its in-batch parent has not been applied yet). */
private class RetryLater(val code: String, message: String) : RuntimeException(message)

internal class OfflineSyncBatches(private val ledger: PosBackendLedger, private val json: Json) {
    private val answers = hashMapOf<String, IdempotentAnswer>()
    val conflicts = linkedMapOf<String, ConflictRecord>()

    private fun scope(terminal: PosBackendLedger.TerminalRecord, key: String) = "${terminal.terminalId}|${key.trim()}"

    fun replay(terminal: PosBackendLedger.TerminalRecord, key: String): IdempotentAnswer? = answers[scope(terminal, key)]

    fun remember(terminal: PosBackendLedger.TerminalRecord, key: String, answer: IdempotentAnswer) {
        answers[scope(terminal, key)] = answer
    }

    fun submit(request: OfflineSyncBatchRequest, terminal: PosBackendLedger.TerminalRecord, caller: Caller): OfflineSyncBatchResponse {
        if (ledger.terminal(request.terminalId) !== terminal) {
            throw StandInError(403, "TERMINAL_MISMATCH", "A terminal can only replay its own mutations")
        }
        val done = linkedMapOf<String, Pair<OfflineSyncMutationResult, String?>>()
        val results = request.mutations.map { mutation ->
            val (result, subjectId) = apply(mutation, done, request.batchId, terminal, caller)
            done[mutation.clientMutationId] = result to subjectId
            result
        }
        return OfflineSyncBatchResponse(
            batchId = request.batchId,
            terminalId = request.terminalId,
            results = results,
            acceptedCount = results.count { it.status == OfflineSyncMutationStatus.ACCEPTED },
            alreadyAppliedCount = results.count { it.status == OfflineSyncMutationStatus.ALREADY_APPLIED },
            retryableCount = results.count { it.status == OfflineSyncMutationStatus.RETRYABLE },
            rejectedCount = results.count { it.status == OfflineSyncMutationStatus.REJECTED },
        )
    }

    private fun apply(
        mutation: OfflineSyncMutation,
        done: Map<String, Pair<OfflineSyncMutationResult, String?>>,
        batchId: String,
        terminal: PosBackendLedger.TerminalRecord,
        caller: Caller,
    ): Pair<OfflineSyncMutationResult, String?> {
        val operation = mutation.operation
        fun result(status: OfflineSyncMutationStatus, code: String, message: String) = OfflineSyncMutationResult(
            clientMutationId = mutation.clientMutationId,
            operation = operation,
            status = status,
            outcomeCode = code,
            message = message,
        )
        try {
            if (mutation.clientMutationId in done) throw StandInError(400, "DUPLICATE_MUTATION_ID", "The batch repeats ${mutation.clientMutationId}")
            val key = mutation.idempotencyKey.trim()
            if (key.isEmpty()) throw StandInError(400, "IDEMPOTENCY_KEY_REQUIRED", "Every mutation needs an idempotency key")
            replay(terminal, key)?.let { earlier ->
                if (earlier.operation != operation.name) {
                    throw StandInError(409, "IDEMPOTENCY_KEY_REUSED", "The key was used for ${earlier.operation}")
                }
                return current(operation, earlier.subjectId, result(OfflineSyncMutationStatus.ALREADY_APPLIED, "ALREADY_APPLIED", "Already applied")) to earlier.subjectId
            }
            val payload = mutation.payload
            val applied: Pair<OfflineSyncMutationResult, String?> = when (operation) {
                OfflineSyncOperation.SHIFT_OPEN -> {
                    val request = json.decodeFromJsonElement(
                        OpenSessionRequest.serializer(),
                        JsonObject(payload + ("terminalId" to JsonPrimitive(terminal.terminalId))),
                    )
                    val session = ledger.openSession(request, terminal, caller)
                    result(OfflineSyncMutationStatus.ACCEPTED, "ACCEPTED", "Shift ${session.sessionRef} opened")
                        .copy(resourceType = "CASHIER_SESSION", resourceId = session.id, resourceReference = session.sessionRef) to session.id
                }
                OfflineSyncOperation.SHIFT_CLOSE -> {
                    val resolved = resolve(payload, "sessionId", "sessionMutationId", OfflineSyncOperation.SHIFT_OPEN, done)
                    val session = ledger.closeSession(
                        resolved.getValue("sessionId").jsonPrimitive.content,
                        json.decodeFromJsonElement(CloseSessionRequest.serializer(), resolved),
                        terminal,
                    )
                    result(OfflineSyncMutationStatus.ACCEPTED, "ACCEPTED", "Shift ${session.sessionRef} closed")
                        .copy(resourceType = "CASHIER_SESSION", resourceId = session.id, resourceReference = session.sessionRef) to session.id
                }
                OfflineSyncOperation.SALE_CREATE -> {
                    val resolved = resolve(payload, "sessionId", "sessionMutationId", OfflineSyncOperation.SHIFT_OPEN, done)
                    val sale = ledger.createSale(json.decodeFromJsonElement(CreateSaleRequest.serializer(), resolved), terminal, caller)
                    result(OfflineSyncMutationStatus.ACCEPTED, "ACCEPTED", "Sale ${sale.saleReference} created")
                        .copy(resourceType = "SALE", resourceId = sale.id, resourceReference = sale.saleReference) to sale.id
                }
                OfflineSyncOperation.CASH_COLLECT -> {
                    val resolved = resolve(payload, "saleId", "saleMutationId", OfflineSyncOperation.SALE_CREATE, done)
                    val saleId = resolved.getValue("saleId").jsonPrimitive.content
                    val request = json.decodeFromJsonElement(
                        CollectSaleRequest.serializer(),
                        JsonObject(resolved + ("tenderType" to JsonPrimitive(PosTenderType.CASH.name))),
                    )
                    ledger.collect(saleId, request, terminal)
                    val tender = ledger.sale(saleId).tenders.last()
                    result(OfflineSyncMutationStatus.ACCEPTED, "ACCEPTED", "Cash ${tender.amount.toPlainString()} collected")
                        .copy(resourceType = "TENDER", resourceId = tender.id, resourceReference = tender.tenderReference) to saleId
                }
                OfflineSyncOperation.SALE_REFUND -> {
                    val resolved = resolve(payload, "sessionId", "sessionMutationId", OfflineSyncOperation.SHIFT_OPEN, done)
                    val saleId = resolved["saleId"]?.jsonPrimitive?.contentOrNull
                        ?: throw StandInError(400, "MISSING_REFERENCE", "saleId is required")
                    val sale = ledger.refund(saleId, json.decodeFromJsonElement(RefundSaleRequest.serializer(), resolved), terminal)
                    val refund = sale.refunds.last()
                    result(OfflineSyncMutationStatus.ACCEPTED, "ACCEPTED", "Refund ${refund.refundReference} booked")
                        .copy(resourceType = "REFUND", resourceId = refund.id, resourceReference = refund.refundReference) to sale.id
                }
            }
            val (accepted, subjectId) = applied
            val answer = current(operation, subjectId, accepted)
            remember(terminal, key, IdempotentAnswer(operation.name, envelope(answer.data!!), subjectId))
            conflicts.values.filter { it.terminalId == terminal.terminalId && it.clientMutationId == mutation.clientMutationId && it.isUnresolved }
                .forEach { it.close(OfflineSyncConflictStatus.RESOLVED, OfflineSyncConflictResolution.APPLIED, "Applied on replay", "pos-backend", ledger.now()) }
            return answer to subjectId
        } catch (error: RetryLater) {
            return result(OfflineSyncMutationStatus.RETRYABLE, error.code, error.message.orEmpty()) to null
        } catch (error: StandInError) {
            val conflict = conflictFor(mutation, batchId, terminal, error.code)
            return result(OfflineSyncMutationStatus.REJECTED, error.code, error.message.orEmpty()).copy(conflictId = conflict.id) to null
        } catch (error: IllegalArgumentException) {
            // SerializationException is one: the payload does not fit the operation.
            val conflict = conflictFor(mutation, batchId, terminal, "INVALID_PAYLOAD")
            val message = if (error is SerializationException) "The payload does not fit ${operation.name}" else error.message.orEmpty()
            return result(OfflineSyncMutationStatus.REJECTED, "INVALID_PAYLOAD", message).copy(conflictId = conflict.id) to null
        }
    }

    /** The resource the operation acted on, as it stands now, in the shape the app reads for it. */
    private fun current(operation: OfflineSyncOperation, subjectId: String?, result: OfflineSyncMutationResult): OfflineSyncMutationResult {
        val id = subjectId ?: return result
        val data = when (operation) {
            OfflineSyncOperation.SHIFT_OPEN, OfflineSyncOperation.SHIFT_CLOSE ->
                json.encodeToJsonElement(com.garleza.pos.model.CashierSessionSummary.serializer(), ledger.summary(ledger.session(id)))
            OfflineSyncOperation.SALE_CREATE, OfflineSyncOperation.SALE_REFUND ->
                json.encodeToJsonElement(com.garleza.pos.model.SaleSummary.serializer(), ledger.summary(ledger.sale(id)))
            OfflineSyncOperation.CASH_COLLECT ->
                json.encodeToJsonElement(SaleCollectionSummary.serializer(), SaleCollectionSummary(sale = ledger.summary(ledger.sale(id))))
        }
        return result.copy(data = data.jsonObject)
    }

    /** The payload with [idField] set, taken from the applied in-batch mutation that [mutationField] names. */
    private fun resolve(
        payload: JsonObject,
        idField: String,
        mutationField: String,
        parentOperation: OfflineSyncOperation,
        done: Map<String, Pair<OfflineSyncMutationResult, String?>>,
    ): JsonObject {
        if (payload[idField]?.jsonPrimitive?.contentOrNull != null) return payload
        val reference = payload[mutationField]?.jsonPrimitive?.contentOrNull
            ?: throw StandInError(400, "MISSING_REFERENCE", "$idField or $mutationField is required")
        val (parent, subjectId) = done[reference]?.takeIf { it.first.operation == parentOperation }
            ?: throw StandInError(400, "UNKNOWN_MUTATION_REFERENCE", "$mutationField $reference names no earlier ${parentOperation.name} of this batch")
        return when (parent.status) {
            OfflineSyncMutationStatus.ACCEPTED, OfflineSyncMutationStatus.ALREADY_APPLIED ->
                JsonObject(payload + (idField to JsonPrimitive(checkNotNull(subjectId))))
            OfflineSyncMutationStatus.RETRYABLE -> throw RetryLater("DEPENDENCY_PENDING", "$reference has not been applied yet")
            OfflineSyncMutationStatus.REJECTED -> throw StandInError(409, "DEPENDENCY_REJECTED", "$reference was rejected")
        }
    }

    private fun conflictFor(mutation: OfflineSyncMutation, batchId: String, terminal: PosBackendLedger.TerminalRecord, code: String): ConflictRecord {
        val at = ledger.now()
        val existing = conflicts.values.firstOrNull {
            it.terminalId == terminal.terminalId && it.clientMutationId == mutation.clientMutationId && it.isUnresolved
        }
        if (existing != null) {
            existing.occurrenceCount += 1
            existing.outcomeCode = code
            existing.status = OfflineSyncConflictStatus.OPEN
            existing.resolution = null
            existing.resolvedBySubject = null
            existing.resolvedAt = null
            existing.lastSeenAt = at
            return existing
        }
        return ConflictRecord(
            id = UUID.randomUUID().toString(),
            storeId = terminal.storeId,
            terminalId = terminal.terminalId,
            batchId = batchId,
            clientMutationId = mutation.clientMutationId,
            operation = mutation.operation,
            outcomeCode = code,
            createdAt = at,
        ).also { conflicts[it.id] = it }
    }

    fun conflictsFor(storeId: Long, terminalId: String, limit: Int): List<OfflineSyncConflictSummary> {
        val terminal = ledger.terminal(terminalId) ?: return emptyList()
        return conflicts.values.filter { it.storeId == storeId && it.terminalId == terminal.terminalId }
            .sortedByDescending { it.lastSeenAt }
            .take(limit.coerceIn(1, 500))
            .map { it.summary(ledger.organization.id) }
    }

    fun resolve(conflictId: String, resolution: OfflineSyncConflictResolution, note: String?, subject: String): OfflineSyncConflictSummary {
        val conflict = conflicts[conflictId] ?: throw StandInError(404, "UNKNOWN_CONFLICT", "Conflict $conflictId is not known")
        if (!conflict.isUnresolved) throw StandInError(409, "CONFLICT_CLOSED", "Conflict $conflictId is ${conflict.status}")
        val status = when (resolution) {
            OfflineSyncConflictResolution.RETRY -> OfflineSyncConflictStatus.RETRY_REQUESTED
            OfflineSyncConflictResolution.DISCARD -> OfflineSyncConflictStatus.DISCARDED
            OfflineSyncConflictResolution.APPLIED -> OfflineSyncConflictStatus.RESOLVED
        }
        conflict.close(status, resolution, note, subject, ledger.now())
        return conflict.summary(ledger.organization.id)
    }

    private fun envelope(data: JsonObject): String = JsonObject(mapOf("data" to data)).toString()

    internal class ConflictRecord(
        val id: String,
        val storeId: Long,
        val terminalId: String,
        val batchId: String,
        val clientMutationId: String,
        val operation: OfflineSyncOperation,
        var outcomeCode: String,
        val createdAt: Instant,
    ) {
        var status = OfflineSyncConflictStatus.OPEN
        var occurrenceCount = 1
        var resolution: OfflineSyncConflictResolution? = null
        var resolutionNote: String? = null
        var resolvedBySubject: String? = null
        var lastSeenAt: Instant = createdAt
        var resolvedAt: Instant? = null

        val isUnresolved get() = status == OfflineSyncConflictStatus.OPEN || status == OfflineSyncConflictStatus.RETRY_REQUESTED

        fun close(status: OfflineSyncConflictStatus, resolution: OfflineSyncConflictResolution, note: String?, subject: String, at: Instant) {
            this.status = status
            this.resolution = resolution
            resolutionNote = note
            resolvedBySubject = subject
            resolvedAt = at
        }

        fun summary(organizationId: Long) = OfflineSyncConflictSummary(
            id = id,
            organizationId = organizationId,
            storeId = storeId,
            terminalId = terminalId,
            batchId = batchId,
            clientMutationId = clientMutationId,
            operation = operation,
            outcomeCode = outcomeCode,
            status = status,
            occurrenceCount = occurrenceCount,
            resolution = resolution,
            resolutionNote = resolutionNote,
            resolvedBySubject = resolvedBySubject,
            createdAt = createdAt.toString(),
            lastSeenAt = lastSeenAt.toString(),
            resolvedAt = resolvedAt?.toString(),
        )
    }
}
