/*
 * Holds one pending CompletableDeferred per USB permission request id until the receiver completes
 * it or the requester removes and cancels it.
 */
package com.garleza.pos.printer

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred

internal object UsbPermissionResultRegistry {
    private val requests = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    fun register(requestId: String, result: CompletableDeferred<Boolean>) {
        // Registering the same id twice throws IllegalStateException and keeps the first entry.
        check(requests.putIfAbsent(requestId, result) == null) {
            "Duplicate USB permission request"
        }
    }

    fun complete(requestId: String, granted: Boolean) {
        // An unknown or already completed id does nothing.
        requests.remove(requestId)?.complete(granted)
    }

    fun remove(requestId: String) {
        requests.remove(requestId)?.cancel()
    }
}
