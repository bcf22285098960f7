/*
 * Converts values Room cannot store directly to and from text columns: instants as ISO-8601
 * strings, decimals as plain strings, and each enum by its constant name. Every converter passes
 * null straight through. The decimal and enum readers return null rather than throwing on
 * unreadable text.
 */
package com.garleza.pos.db

import androidx.room.TypeConverter
import java.math.BigDecimal
import java.time.Instant

class Converters {
    @TypeConverter
    fun fromInstant(value: Instant?): String? = value?.toString()

    /**
     * Instant.parse throws on text that is not an ISO-8601 instant.
     */
    @TypeConverter
    fun toInstant(value: String?): Instant? = value?.let(Instant::parse)

    /**
     * toPlainString avoids exponent notation and keeps scale, so 1E+3 is stored as 1000 and 2.50
     * stays 2.50.
     */
    @TypeConverter
    fun fromBigDecimal(value: BigDecimal?): String? = value?.toPlainString()

    @TypeConverter
    fun toBigDecimal(value: String?): BigDecimal? = value?.let {
        runCatching { BigDecimal(it) }.getOrNull()
    }

    /**
     * Enums are saved by name, so renaming a constant makes older rows read back as null.
     */
    @TypeConverter
    fun fromLocalSyncState(value: LocalSyncState?): String? = value?.name

    @TypeConverter
    fun toLocalSyncState(value: String?): LocalSyncState? = value?.let {
        runCatching { LocalSyncState.valueOf(it) }.getOrNull()
    }

    @TypeConverter
    fun fromSyncEntityType(value: SyncEntityType?): String? = value?.name

    @TypeConverter
    fun toSyncEntityType(value: String?): SyncEntityType? = value?.let {
        runCatching { SyncEntityType.valueOf(it) }.getOrNull()
    }

    @TypeConverter
    fun fromSyncActionType(value: SyncActionType?): String? = value?.name

    @TypeConverter
    fun toSyncActionType(value: String?): SyncActionType? = value?.let {
        runCatching { SyncActionType.valueOf(it) }.getOrNull()
    }

    @TypeConverter
    fun fromSyncJobStatus(value: SyncJobStatus?): String? = value?.name

    @TypeConverter
    fun toSyncJobStatus(value: String?): SyncJobStatus? = value?.let {
        runCatching { SyncJobStatus.valueOf(it) }.getOrNull()
    }

    @TypeConverter
    fun fromPrintJobStatus(value: PrintJobStatus?): String? = value?.name

    @TypeConverter
    fun toPrintJobStatus(value: String?): PrintJobStatus? = value?.let {
        runCatching { PrintJobStatus.valueOf(it) }.getOrNull()
    }

    @TypeConverter
    fun fromPrintCopyType(value: PrintCopyType?): String? = value?.name

    @TypeConverter
    fun toPrintCopyType(value: String?): PrintCopyType? = value?.let {
        runCatching { PrintCopyType.valueOf(it) }.getOrNull()
    }
}
