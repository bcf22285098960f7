/*
 * Names five entity kinds: terminal, session, sale, tender and receipt.
 */
package com.garleza.pos.db

enum class SyncEntityType {
    TERMINAL,
    SESSION,
    SALE,
    TENDER,
    RECEIPT,
}
