/*
 * Classifies a failed offline replay as either retried or blocked.
 */
package com.garleza.pos.data.repository

enum class ReplayFailureDisposition {
    RETRY,
    BLOCK,
}
