/*
 * Decides whether a locally stored terminal binding still matches an active terminal in a
 * bootstrap summary. The check keeps only stores with the binding's store id, takes their active
 * terminals, and compares external ids after normalizing them.
 */
package com.garleza.pos.terminal

import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.BootstrapTerminalSummary

internal fun BootstrapSummary.recognizesActiveBinding(binding: TerminalBindingEntity): Boolean =
    stores.asSequence()
        .filter { store -> store.id == binding.storeId }
        .flatMap { store -> store.terminals.asSequence() }
        .filter { terminal -> terminal.isActiveTerminal() }
        .any { terminal ->
            val localExternalId = binding.externalTerminalId.normalized()
            val terminalExternalId = terminal.externalTerminalId.normalized()
            // Match by external id when the binding has one, otherwise by terminal code
            // against terminals that have no external id either.
            if (localExternalId != null) {
                terminalExternalId == localExternalId
            } else {
                terminalExternalId == null &&
                    terminal.terminalCode.trim().equals(binding.terminalCode.trim(), ignoreCase = true)
            }
        }

fun BootstrapTerminalSummary.isActiveTerminal(): Boolean =
    active && status?.trim()?.equals("ACTIVE", ignoreCase = true) != false

/**
 * A blank id such as "  " becomes null, so that binding falls back to matching by terminal code.
 */
private fun String?.normalized(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
