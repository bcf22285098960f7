@file:JvmName("PosRepositoryKt")

package com.garleza.pos.data.repository

/**
 * This constant is private to this file, and the JvmName keeps the facade class named
 * PosRepositoryKt.
 */
private const val MAXIMUM_OFFLINE_BATCH_SIZE = 50
