/*
 * Declares one module-internal constant whose value, 50, names a maximum batch size.
 */
package com.garleza.pos.data.repository

internal const val MAXIMUM_OFFLINE_BATCH_SIZE = 50
