/*
 * Holds one close-of-day pack after verification: its canonical payload, that payload's SHA-256
 * digest, and the Base64 signature with its algorithm, key id and public key.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import java.time.Instant

/**
 * Keyed by remoteSessionRef, so each remote session keeps at most one pack; the other three
 * indices are non-unique.
 */
@Entity(
    tableName = "signed_close_of_day_packs",
    primaryKeys = ["remoteSessionRef"],
    indices = [Index(value = ["storeId"]), Index(value = ["remoteTerminalId"]), Index(value = ["packId"])]
)
data class SignedCloseOfDayPackEntity(
    val packId: String,
    val remoteSessionRef: String,
    val sessionRef: String,
    val storeId: Long,
    val remoteTerminalId: String,
    val canonicalPayload: String,
    val payloadSha256: String,
    val signatureAlgorithm: String,
    val signingKeyId: String,
    val signingPublicKeyBase64: String,
    val signatureBase64: String,
    val verifiedAt: Instant,
)
