/*
 * Pairs a signed close-of-day pack with the instant it was verified.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.model.SignedCloseOfDayPack
import java.time.Instant

data class VerifiedCloseOfDayPack(
    val pack: SignedCloseOfDayPack,
    val verifiedAt: Instant,
)
