/*
 * Declares the app's Room database and hands out one shared instance for the process. getInstance
 * builds it lazily under double-checked locking and registers a chain of migrations, each moving
 * the schema up by one version. On open, Room runs every step from the stored version up to 17 in
 * order, then checks the resulting tables and indexes against the listed entities. The migration
 * SQL must therefore produce exactly the columns, nullability, keys and index names that Room
 * derives from those entity classes, or opening the database fails.
 */
package com.garleza.pos.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 17 must equal the end version of the last registered migration, and with exportSchema
 * Room writes a schema JSON for each version at build time; raising the version needs a matching
 * new Migration added to getInstance.
 */
@Database(
    entities = [
        StoreConfigEntity::class,
        TerminalBindingEntity::class,
        SaleEntity::class,
        SaleLineEntity::class,
        TenderEntity::class,
        ReceiptEntity::class,
        PrintJobEntity::class,
        RefundEntity::class,
        RefundLineEntity::class,
        SyncJobEntity::class,
        SignedCloseOfDayPackEntity::class,
        OverrideEventEntity::class,
        CashierSessionEntity::class,
        EngagementPolicyEntity::class,
        CatalogItemEntity::class,
        CatalogBarcodeEntity::class,
        SupervisorProfileEntity::class,
    ],
    version = 17,
    exportSchema = true,
)
/**
 * Room generates the concrete subclass and the DAO implementations behind these abstract getters;
 * callers obtain the instance through getInstance rather than constructing it.
 */
abstract class PosDatabase : RoomDatabase() {
    abstract fun storeConfigDao(): StoreConfigDao
    abstract fun terminalBindingDao(): TerminalBindingDao
    abstract fun catalogDao(): CatalogDao
    abstract fun saleDao(): SaleDao
    abstract fun printJobDao(): PrintJobDao
    abstract fun signedCloseOfDayPackDao(): SignedCloseOfDayPackDao
    abstract fun syncJobDao(): SyncJobDao
    abstract fun cashierSessionDao(): CashierSessionDao
    abstract fun overrideEventDao(): OverrideEventDao
    abstract fun engagementPolicyDao(): EngagementPolicyDao

    companion object {
        /**
         * Volatile makes a built instance visible to other threads that read it outside the
         * synchronized block in getInstance.
         */
        @Volatile
        private var instance: PosDatabase? = null

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The added column is nullable, so existing terminal bindings read null for
                // external_terminal_id after the upgrade.
                db.execSQL(
                    "ALTER TABLE terminal_bindings ADD COLUMN external_terminal_id TEXT",
                )
                // SQLite treats NULLs as distinct in a unique index, so many bindings may lack an
                // external id while no two may share one; the index name has to match what Room
                // expects for the entity.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "index_terminal_bindings_external_terminal_id ON terminal_bindings(external_terminal_id)",
                )
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Stored as nullable TEXT, so every existing catalog item reads null for
                // quantity_on_hand until it is written.
                db.execSQL(
                    "ALTER TABLE catalog_items ADD COLUMN quantity_on_hand TEXT",
                )
            }
        }

        // v8 -> v9: nullable, unique cashier_sessions.remote_session_ref;
        // pre-existing local rows keep null.
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE cashier_sessions ADD COLUMN remote_session_ref TEXT",
                )
                // The index name follows the index_<table>_<column> form that Room compares
                // against during validation, so renaming it breaks the post-migration check.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "index_cashier_sessions_remote_session_ref ON cashier_sessions(remote_session_ref)",
                )
            }
        }

        // v9 -> v10: tenders.remote_tender_ref and receipts.remote_receipt_ref,
        // both nullable; the unique indexes keep one server ref from being
        // attached to two different local rows.
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Each column is added before the unique index that references it, since the index
                // cannot be created on a column that does not exist yet.
                db.execSQL("ALTER TABLE tenders ADD COLUMN remote_tender_ref TEXT")
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "index_tenders_remote_tender_ref ON tenders(remote_tender_ref)",
                )
                db.execSQL("ALTER TABLE receipts ADD COLUMN remote_receipt_ref TEXT")
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "index_receipts_remote_receipt_ref ON receipts(remote_receipt_ref)",
                )
            }
        }

        // v10 -> v11: print_jobs for local receipts, with an FK to
        // receipts(local_receipt_id) that cascades on delete.
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room compares this table's columns, NOT NULL flags, primary key and foreign key
                // with those it derives from the print job entity, so any edit here must be
                // mirrored there and vice versa.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS print_jobs (\n" +
                        "  job_id TEXT NOT NULL,\n" +
                        "  local_receipt_id TEXT NOT NULL,\n" +
                        "  receipt_number TEXT NOT NULL,\n" +
                        "  printable_payload TEXT NOT NULL,\n" +
                        "  copy_type TEXT NOT NULL,\n" +
                        "  job_status TEXT NOT NULL,\n" +
                        "  attempt_count INTEGER NOT NULL,\n" +
                        "  next_attempt_at TEXT,\n" +
                        "  last_error TEXT,\n" +
                        "  printer_id TEXT,\n" +
                        "  created_at TEXT NOT NULL,\n" +
                        "  updated_at TEXT NOT NULL,\n" +
                        "  printed_at TEXT,\n" +
                        "  PRIMARY KEY(job_id),\n" +
                        "  FOREIGN KEY(local_receipt_id) REFERENCES receipts(local_receipt_id)\n" +
                        "    ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                // The child column of the foreign key is indexed so that cascading deletes and
                // lookups by receipt do not scan the whole print_jobs table.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_print_jobs_local_receipt_id ON print_jobs(local_receipt_id)")
                // Composite index ordered job_status first, then next_attempt_at, so lookups that
                // filter by status can also range over or sort by the next attempt time.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_print_jobs_job_status_next_attempt_at ON print_jobs(job_status, next_attempt_at)")
            }
        }

        // v11 -> v12: three nullable provider columns on tenders: the provider's
        // transaction reference, a provider code and the provider's occurred_at.
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite's ALTER TABLE adds only one column per statement, hence three separate
                // calls; all three are nullable, so existing tenders read null.
                db.execSQL("ALTER TABLE tenders ADD COLUMN provider_transaction_reference TEXT")
                db.execSQL("ALTER TABLE tenders ADD COLUMN provider_code TEXT")
                db.execSQL("ALTER TABLE tenders ADD COLUMN provider_occurred_at TEXT")
            }
        }

        // v12 -> v13: the store's operating profile (configured flag, version,
        // locale settings, provider codes) and the cashier session's currency.
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite rejects adding a NOT NULL column without a non-null default, so existing
                // store rows get 0 here; the other store columns in this step are nullable and
                // read null.
                db.execSQL("ALTER TABLE stores ADD COLUMN operating_profile_configured INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE stores ADD COLUMN operating_profile_version INTEGER")
                db.execSQL("ALTER TABLE stores ADD COLUMN country_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN currency_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN locale_tag TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN time_zone TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN fiscalization_mode TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN customer_app_provider_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN mobile_money_provider_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN card_present_provider_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN fiscalization_provider_code TEXT")
                db.execSQL("ALTER TABLE stores ADD COLUMN receipt_delivery_provider_code TEXT")
                // The NOT NULL currency column likewise needs a default, which every existing
                // cashier session receives.
                db.execSQL("ALTER TABLE cashier_sessions ADD COLUMN currency TEXT NOT NULL DEFAULT ''")
            }
        }

        // v13 -> v14: signed close-of-day packs, one per remote session ref.
        internal val MIGRATION_13_14: Migration = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The pack table has no foreign key, so deleting local sessions or stores leaves
                // stored packs untouched; the payload, its SHA-256, signature and key details are
                // all kept as TEXT.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS signed_close_of_day_packs (\n" +
                        "  pack_id TEXT NOT NULL,\n" +
                        "  remote_session_ref TEXT NOT NULL,\n" +
                        "  session_ref TEXT NOT NULL,\n" +
                        "  store_id INTEGER NOT NULL,\n" +
                        "  remote_terminal_id TEXT NOT NULL,\n" +
                        "  canonical_payload TEXT NOT NULL,\n" +
                        "  payload_sha256 TEXT NOT NULL,\n" +
                        "  signature_algorithm TEXT NOT NULL,\n" +
                        "  signing_key_id TEXT NOT NULL,\n" +
                        "  signing_public_key_base64 TEXT NOT NULL,\n" +
                        "  signature_base64 TEXT NOT NULL,\n" +
                        "  verified_at TEXT NOT NULL,\n" +
                        "  PRIMARY KEY(pack_id)\n" +
                        ")",
                )
                // Because of this unique index, inserting a second pack with an existing
                // remote_session_ref violates the constraint, and the outcome depends on the DAO's
                // conflict handling.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_signed_close_of_day_packs_remote_session_ref ON signed_close_of_day_packs(remote_session_ref)")
                // Composite index on store, terminal and verification time, usable for lookups
                // that filter by store and terminal and order or range over verified_at.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_signed_close_of_day_packs_store_id_remote_terminal_id_verified_at ON signed_close_of_day_packs(store_id, remote_terminal_id, verified_at)")
            }
        }

        // v14 -> v15: two nullable columns for the server's conflict id and
        // outcome code on sync jobs.
        internal val MIGRATION_14_15: Migration = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both columns are nullable, so sync jobs queued before the upgrade read null for
                // conflict id and outcome code.
                db.execSQL("ALTER TABLE sync_jobs ADD COLUMN server_conflict_id TEXT")
                db.execSQL("ALTER TABLE sync_jobs ADD COLUMN server_outcome_code TEXT")
            }
        }

        // v15 -> v16: store flag for Customer App pending-order cancellation,
        // defaulting to 0.
        internal val MIGRATION_15_16: Migration = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing stores receive 0 for the new flag, since SQLite needs a default when
                // adding a NOT NULL column.
                db.execSQL("ALTER TABLE stores ADD COLUMN customer_app_pending_cancellation_supported INTEGER NOT NULL DEFAULT 0")
            }
        }

        // v16 -> v17: local refunds and refund lines, with no back-fill.
        internal val MIGRATION_16_17: Migration = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Refunds are keyed by the server's refund id, and money values are kept as TEXT
                // rather than REAL; the foreign key declares that deleting a sale deletes its
                // refunds.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS refunds (\n" +
                        "  remote_refund_id TEXT NOT NULL,\n" +
                        "  local_sale_id TEXT NOT NULL,\n" +
                        "  refund_reference TEXT NOT NULL,\n" +
                        "  amount TEXT NOT NULL,\n" +
                        "  cash_amount TEXT NOT NULL,\n" +
                        "  currency TEXT NOT NULL,\n" +
                        "  reason TEXT NOT NULL,\n" +
                        "  return_to_stock INTEGER NOT NULL,\n" +
                        "  status TEXT NOT NULL,\n" +
                        "  refunded_at TEXT,\n" +
                        "  PRIMARY KEY(remote_refund_id),\n" +
                        "  FOREIGN KEY(local_sale_id) REFERENCES sales(local_sale_id)\n" +
                        "    ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_refunds_local_sale_id ON refunds(local_sale_id)")
                // Refund lines reference both the sale and the refund, so deleting a sale removes
                // its lines directly as well as through its refunds, and deleting a refund removes
                // only that refund's lines.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS refund_lines (\n" +
                        "  refund_line_id TEXT NOT NULL,\n" +
                        "  remote_refund_id TEXT NOT NULL,\n" +
                        "  local_sale_id TEXT NOT NULL,\n" +
                        "  item_id INTEGER NOT NULL,\n" +
                        "  quantity TEXT NOT NULL,\n" +
                        "  line_total TEXT NOT NULL,\n" +
                        "  PRIMARY KEY(refund_line_id),\n" +
                        "  FOREIGN KEY(local_sale_id) REFERENCES sales(local_sale_id)\n" +
                        "    ON UPDATE NO ACTION ON DELETE CASCADE,\n" +
                        "  FOREIGN KEY(remote_refund_id) REFERENCES refunds(remote_refund_id)\n" +
                        "    ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                // Both foreign key columns get their own index, matching what Room expects for the
                // entity and keeping cascades from scanning refund_lines.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_refund_lines_local_sale_id ON refund_lines(local_sale_id)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_refund_lines_remote_refund_id ON refund_lines(remote_refund_id)")
            }
        }

        /**
         * Migrations run in sequence from the stored version, so a device at version 12 runs
         * 12→13, 13→14, 14→15, 15→16 and 16→17 in that order before Room validates the schema.
         */
        fun getInstance(context: Context): PosDatabase {
            // Fast path: once built, the instance is returned without taking the lock.
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both missed the
                // fast path from building two databases; applicationContext keeps the singleton
                // from holding a short-lived context.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    PosDatabase::class.java,
                    "emali2-pos.db",
                )
                    // Migrations cover v6 onward; schemas older than v6 are recreated.
                    .addMigrations(MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17)
                    .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
