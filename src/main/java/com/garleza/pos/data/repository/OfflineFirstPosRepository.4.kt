package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SignedCloseOfDayPackDao
import com.garleza.pos.db.SignedCloseOfDayPackEntity
import com.garleza.pos.db.TerminalBindingDao
import java.time.Instant

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
    private val closeOfDayPackDao: SignedCloseOfDayPackDao,
) : PosRepository {
    override suspend fun refreshLatestCloseOfDayPack(): VerifiedCloseOfDayPack {
        val binding = checkNotNull(terminalDao.getActiveBinding()) {
            "Bind this device to a terminal first"
        }
        val externalTerminalId = checkNotNull(binding.externalTerminalId) {
            "The active terminal has not completed remote enrollment"
        }
        val session = checkNotNull(sessionDao.getLatestClosedSessionForTerminal(binding.terminalId)) {
            "Close a remotely synchronized shift before requesting its final pack"
        }
        val externalSessionId = checkNotNull(session.remoteSessionRef) {
            "The latest closed shift has not synchronized to the POS service"
        }
        val remoteApi = checkNotNull(api?.takeIf { canUseRemoteApi() }) {
            "The authoritative POS service is not available in the current configuration"
        }
        val pack = remoteApi.getCloseOfDayPack(externalSessionId)
        require(pack.payload.sessionId == externalSessionId) { "The close pack belongs to a different shift" }
        require(pack.payload.storeId == binding.storeId) { "The close pack belongs to a different store" }
        require(pack.payload.terminalId == externalTerminalId) { "The close pack belongs to a different terminal" }
        require(pack.payload.status == "SUBMITTED") { "The authoritative close pack is not final" }
        val verifiedAt = Instant.now()
        closeOfDayPackDao.upsert(
            SignedCloseOfDayPackEntity(
                packId = pack.packId,
                sessionId = pack.payload.sessionId,
                sessionRef = pack.payload.sessionRef,
                storeId = pack.payload.storeId,
                terminalId = pack.payload.terminalId,
                canonicalPayload = pack.canonicalPayload,
                payloadSha256 = pack.payloadSha256,
                signatureAlgorithm = pack.signatureAlgorithm,
                signingKeyId = pack.signingKeyId,
                signingPublicKeyBase64 = pack.signingPublicKeyBase64,
                signatureBase64 = pack.signatureBase64,
                verifiedAt = verifiedAt,
            ),
        )
        return VerifiedCloseOfDayPack(pack = pack, verifiedAt = verifiedAt)
    }
}
