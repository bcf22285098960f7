/*
 * Serializable request body carrying the reason text for voiding a sale.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class VoidSaleRequest(val reason: String)
