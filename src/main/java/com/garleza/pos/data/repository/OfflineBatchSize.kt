@file:JvmName("PosRepositoryKt")

package com.garleza.pos.data.repository

/**
 * The JvmName keeps the facade class named PosRepositoryKt.
 */
internal const val MAXIMUM_OFFLINE_BATCH_SIZE = 50
