/*
 * Callback that writes the chosen reward, or null for none, into shared state;
 * ClearCustomerSelection also resets it.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import com.garleza.pos.model.PosRewardSummary

internal class SetSelectedReward(
    private val selectedRewardState: MutableState<PosRewardSummary?>,
) : (PosRewardSummary?) -> Unit {
    override fun invoke(reward: PosRewardSummary?) {
        selectedRewardState.value = reward
    }
}
