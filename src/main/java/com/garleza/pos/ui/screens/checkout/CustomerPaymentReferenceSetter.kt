/*
 * Stores the customer payment reference text per sale id in an observable map; writing an existing
 * id replaces its value.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class CustomerPaymentReferenceSetter(
    private val customerPaymentReferences: SnapshotStateMap<String, String>,
) : (String, String) -> Unit {
    override fun invoke(saleId: String, value: String) {
        customerPaymentReferences[saleId] = value
    }
}
