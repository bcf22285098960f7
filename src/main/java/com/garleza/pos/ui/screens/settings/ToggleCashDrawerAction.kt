/*
 * A no-argument callback that reads the printer from the current UI state and asks the view model
 * for the opposite cash drawer setting.
 */
package com.garleza.pos.ui.screens.settings

import androidx.compose.runtime.State

internal class ToggleCashDrawerAction(
    private val screenModel: SettingsViewModel,
    private val uiState: State<SettingsUiState>
) : Function0<Unit> {
    override fun invoke() {
        val configuredPrinter = uiState.value.configuredPrinter
        // A missing printer counts as disabled, so the drawer then becomes enabled.
        screenModel.setCashDrawerEnabled(!(configuredPrinter != null &&
                configuredPrinter.cashDrawerEnabled))
    }
}
