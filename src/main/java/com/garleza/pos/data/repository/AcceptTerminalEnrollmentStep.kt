package com.garleza.pos.data.repository

import com.garleza.pos.db.TerminalBindingEntity

/** Deactivates all terminal bindings, then upserts the new binding. */
internal suspend fun OfflineFirstPosRepository.acceptTerminalEnrollmentStep(
    binding: TerminalBindingEntity,
    existingTerminal: TerminalBindingEntity?,
) {
    // Must run before the upsert, or the new binding would be deactivated too.
    terminalDao.deactivateAll()
    upsertTerminalBinding(binding, existingTerminal)
}
