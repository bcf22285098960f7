/*
 * Callback that stores the chosen promotion, or null to clear it, in the shared selected-promotion
 * state.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import com.garleza.pos.model.PosPromotionSummary

internal class SetSelectedPromotion(
    private val selectedPromotionState: MutableState<PosPromotionSummary?>,
) : (PosPromotionSummary?) -> Unit {
    override fun invoke(promotion: PosPromotionSummary?) {
        selectedPromotionState.value = promotion
    }
}
