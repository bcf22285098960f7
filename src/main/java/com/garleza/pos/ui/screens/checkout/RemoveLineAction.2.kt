package com.garleza.pos.ui.screens.checkout

/**
 * The index is fixed at construction and is not recomputed if lines shift.
 */
private class RemoveLineAction(
    private val onRemoveLine: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onRemoveLine(index)
    }
}
