/*
 * Abstracts how a terminal signs an outgoing request, for example with a keystore-held key. The
 * possible key, keystore and signature failures are declared so that Java callers can catch them.
 */
package com.garleza.pos.api

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException

interface TerminalRequestProofProvider {
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
    )
    /**
     * The result is null when no proof is produced, so callers must handle sending a request
     * without proof headers.
     */
    suspend fun createProof(request: TerminalRequestToSign): TerminalRequestProofHeaders?
}
