/*
 * Immutable terminal binding screen state; the defaults form the initial value shown before
 * repository data arrives.
 */
package com.garleza.pos.ui.screens.binding

import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.TerminalBindingEntity

data class TerminalBindingUiState(
    val stores: List<StoreConfigEntity> = emptyList(),
    val activeBinding: TerminalBindingEntity? = null,
    val message: String? = null,
    val isEnrolling: Boolean = false,
)
