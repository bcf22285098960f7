/*
 * Streams the engagement policy for the bound terminal's store to the collector, or a single null
 * when no binding exists.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.TerminalBindingEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun OfflineFirstPosRepository.emitEngagementPolicy(
    collector: FlowCollector<EngagementPolicyEntity?>,
    binding: TerminalBindingEntity?
) {
    val policyFlow = binding?.let { currentBinding ->
        engagementPolicyDao.observePolicy(currentBinding.storeId)
    } ?: flowOf(null)
    // Keeps collecting until the chosen flow ends, suspending the caller meanwhile.
    collector.emitAll(policyFlow)
}
