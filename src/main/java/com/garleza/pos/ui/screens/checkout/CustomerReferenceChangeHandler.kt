/*
 * Writes each edited customer reference string straight into the shared observable state, with no
 * trimming or validation
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class CustomerReferenceChangeHandler(
    private val customerReferenceState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        customerReferenceState.value = value
    }
}
