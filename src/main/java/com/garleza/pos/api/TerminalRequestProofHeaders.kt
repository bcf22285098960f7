/*
 * Holds the signed proof a terminal attaches to a request and turns it into HTTP header name/value
 * pairs.
 */
package com.garleza.pos.api

data class TerminalRequestProofHeaders(
    val terminalId: String,
    val proofVersion: Int,
    val timestampEpochSeconds: Long,
    val nonce: String,
    val contentSha256: String,
    val signature: String,
) {
    /**
     * Numbers are rendered in decimal text, and all six headers are always present.
     */
    fun asMap(): Map<String, String> = mapOf(
        TERMINAL_ID to terminalId,
        PROOF_VERSION to proofVersion.toString(),
        PROOF_TIMESTAMP to timestampEpochSeconds.toString(),
        PROOF_NONCE to nonce,
        CONTENT_SHA256 to contentSha256,
        PROOF_SIGNATURE to signature,
    )

    /**
     * These header names must match what the backend expects.
     */
    companion object {
        const val TERMINAL_ID = "X-Emali-Terminal-Id"
        const val PROOF_VERSION = "X-Emali-Proof-Version"
        const val PROOF_TIMESTAMP = "X-Emali-Proof-Timestamp"
        const val PROOF_NONCE = "X-Emali-Proof-Nonce"
        const val CONTENT_SHA256 = "X-Emali-Content-SHA256"
        const val PROOF_SIGNATURE = "X-Emali-Proof-Signature"
    }
}
