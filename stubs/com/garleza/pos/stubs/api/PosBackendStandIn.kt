// Stand-in for the POS back-end API (not part of the app). The real back-end cannot be had here, so
// this small working replacement serves the endpoints the app calls (shared/API.md) on 127.0.0.1,
// keeping its state in memory: PosBackendLedger (stores, catalog, supervisors, customers,
// terminals, sessions, sales, refunds, overrides), OfflineSyncBatches (idempotency, offline batches,
// conflicts), CloseOfDaySigner (signed close-of-day packs) and PosBackendHttp (routes, bearer token
// and terminal-proof checks). Tests start it, point the app's API base URL at start()'s answer, and
// read its state for assertions; main() runs it on its own (see the README).
package com.garleza.pos.stubs.api

import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogItemSummary
import com.garleza.pos.model.CloseOfDaySigningKey
import com.garleza.pos.model.OfflineSyncConflictResolution
import com.garleza.pos.model.OfflineSyncConflictSummary
import com.garleza.pos.model.OverrideAuthorizeSummary
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.TenderSummary
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import java.time.Clock
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json

/**
 * [acceptToken] decides whether a bearer token is valid (e.g. OidcStandIn::isValidAccessToken);
 * by default any non-blank token is.
 */
class PosBackendStandIn(
    private val clock: Clock = Clock.systemUTC(),
    private val acceptToken: (String) -> Boolean = { true },
) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var ledger: PosBackendLedger
    private lateinit var batches: OfflineSyncBatches
    private lateinit var signer: CloseOfDaySigner

    /** "http://127.0.0.1:<port>", set by start(). */
    lateinit var baseUrl: String
        private set

    /** Loads [seed], makes the close-of-day key pair and serves on 127.0.0.1 ([port] 0: a free one). Returns the base URL. */
    fun start(seed: StandInSeed = StandInSeed.bundled(), port: Int = 0): String {
        check(server == null) { "The stand-in is already running at $baseUrl" }
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
        ledger = PosBackendLedger(seed, clock)
        batches = OfflineSyncBatches(ledger, json)
        signer = CloseOfDaySigner()
        val pool = Executors.newFixedThreadPool(4) { runnable -> Thread(runnable, "pos-backend-stand-in").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/", PosBackendHttp(ledger, batches, signer, json, acceptToken))
            this.executor = pool
            start()
        }
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** A new one-time 12-character activation code for [storeId]'s lane [laneCode]. */
    fun issueActivationCode(storeId: Long, laneCode: String): String = locked { issueActivationCode(storeId, laneCode) }

    /** Codes not yet used, from the seed or issued. */
    fun unusedActivationCodes(): List<SeedActivationCode> =
        locked { unusedActivationCodes().map { SeedActivationCode(it.code, it.storeId, it.laneCode) } }

    fun terminals(): List<StandInTerminal> = locked { terminals.values.map { it.toView() } }

    fun sessions(): List<CashierSessionSummary> = locked { sessions.values.map { summary(it) } }

    fun sales(): List<SaleSummary> = locked { sales.values.map { summary(it) } }

    fun tenders(): List<TenderSummary> = locked { sales.values.flatMap { sale -> sale.tenders.map { it.summary() } } }

    fun overrides(): List<OverrideAuthorizeSummary> = locked { overrides.toList() }

    fun conflicts(): List<OfflineSyncConflictSummary> = locked { batches.conflicts.values.map { it.summary(organization.id) } }

    fun catalog(storeId: Long): List<CatalogItemSummary> = locked { store(storeId).items.values.toList() }

    /** The public half of the close-of-day key pair, as the signing-key endpoint serves it. */
    val signingKey: CloseOfDaySigningKey get() = signer.signingKey

    /** Stands in for a pack altered between server and terminal: while set, packs go out with a changed payload under the original signature. */
    var tamperCloseOfDayPacks: Boolean
        get() = signer.tamperPacks
        set(value) {
            signer.tamperPacks = value
        }

    /** Stands in for the payment provider: the customer approves (CAPTURED) or declines (FAILED) a pending tender. */
    fun settlePendingTender(tenderId: String, approved: Boolean = true): SaleSummary =
        locked { summary(settlePendingTender(tenderId, approved)) }

    /** Stands in for the back office retiring a terminal: it stops proving requests and shows inactive in bootstrap. */
    fun retireTerminal(terminalId: String) = locked {
        val terminal = checkNotNull(terminal(terminalId)) { "Terminal $terminalId is not known" }
        terminal.status = "RETIRED"
        terminal.updatedAt = now()
    }

    /** Stands in for a manager deciding a sync conflict: RETRY, DISCARD or APPLIED. */
    fun resolveConflict(conflictId: String, resolution: OfflineSyncConflictResolution, note: String? = null): OfflineSyncConflictSummary =
        locked { batches.resolve(conflictId, resolution, note, "manager:stand-in") }

    private fun <T> locked(block: PosBackendLedger.() -> T): T {
        check(server != null) { "Start the stand-in first" }
        return synchronized(ledger) { ledger.block() }
    }
}

/**
 * Runs the stand-in until stdin ends with "quit". Arguments: [seed file] (default: the bundled
 * seed); system property pos.standin.port picks the port (default: a free one). Typing
 * "code <storeId> <lane>" prints a new activation code.
 */
fun main(args: Array<String>) {
    val seed = args.firstOrNull()?.let { StandInSeed.load(Path.of(it)) } ?: StandInSeed.bundled()
    val standIn = PosBackendStandIn()
    val baseUrl = standIn.start(seed, System.getProperty("pos.standin.port")?.toInt() ?: 0)
    println("POS back-end stand-in at $baseUrl")
    standIn.unusedActivationCodes().forEach { println("Activation code ${it.code}: store ${it.storeId}, lane ${it.laneCode}") }
    println("Type \"code <storeId> <lane>\" for a new activation code, \"quit\" to stop.")
    while (true) {
        val line = readlnOrNull()?.trim() ?: run { Thread.currentThread().join(); return }
        val words = line.split(Regex("\\s+"))
        when {
            words.firstOrNull() == "quit" -> break
            words.size == 3 && words[0] == "code" ->
                println(runCatching { standIn.issueActivationCode(words[1].toLong(), words[2]) }.getOrElse { "Refused: ${it.message}" })
            line.isNotEmpty() -> println("Unknown command")
        }
    }
    standIn.stop()
}
