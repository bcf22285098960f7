/*
 * Result of authorizeSupervisorOverride, carrying an approval flag, a message and an optional
 * supervisor name.
 */
package com.garleza.pos.data.repository

data class SupervisorOverrideResult(
    val approved: Boolean,
    val message: String,
    val supervisorName: String? = null,
)
