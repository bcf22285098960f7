/*
 * Writes each edited note string unchanged into the shared observable note state
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class NoteChangeHandler(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        noteState.value = value
    }
}
