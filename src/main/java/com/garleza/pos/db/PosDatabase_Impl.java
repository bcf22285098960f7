/*
 * Implements the Room database for the point-of-sale data and builds its SQLite open helper. A
 * RoomOpenHelper delegate creates 17 tables with their indexes and foreign keys. On each open it
 * turns on foreign-key enforcement and starts invalidation tracking, and after migrations it
 * checks that every table matches the expected schema. The same 17 table names feed the
 * invalidation tracker and the bulk wipe in clearAllTables. Ten DAO getters each create their
 * implementation lazily, at most once per database instance, guarded by double-checked locking on
 * this object. The DAO implementations receive this database and run their queries through the
 * helper returned by createOpenHelper.
 */
package com.garleza.pos.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The warning suppression covers the raw and deprecated Room APIs used below. The class is final
 * and extends PosDatabase, so PosDatabase's abstract DAO getters are the contract this class
 * fulfils. The schema lives in two places here: the CREATE statements in createAllTables and the
 * TableInfo expectations in onValidateSchema. Both must describe the same tables, or a freshly
 * created database fails its own validation on first open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PosDatabase_Impl extends PosDatabase {
  // Each DAO field starts null and is set once by its getter. It is volatile so that a thread
  // reading it outside the synchronized block sees a fully built instance and not a half-published
  // reference. The nine fields below follow the same rule, each paired with the getter of the same
  // type.
  private volatile StoreConfigDao _storeConfigDao;

  private volatile EngagementPolicyDao _engagementPolicyDao;

  private volatile TerminalBindingDao _terminalBindingDao;

  private volatile CashierSessionDao _cashierSessionDao;

  private volatile SignedCloseOfDayPackDao _signedCloseOfDayPackDao;

  private volatile SaleDao _saleDao;

  private volatile PrintJobDao _printJobDao;

  private volatile SyncJobDao _syncJobDao;

  private volatile CatalogDao _catalogDao;

  private volatile OverrideEventDao _overrideEventDao;

  // Room calls this when the database is built and uses the returned helper for every connection.
  // The helper is built from the caller's DatabaseConfiguration: its context, file name and
  // sqliteOpenHelperFactory. All schema work happens inside the RoomOpenHelper callback passed to
  // it, so nothing touches the file until the first connection is requested.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper drives creation, migration and validation through this delegate, which is
    // given version 17. Two strings are passed after the delegate. The first must equal the value
    // written into room_master_table by createAllTables; RoomOpenHelper compares the stored value
    // with it on open to decide whether the schema on disk matches this class. If the schema ever
    // changes, the CREATE statements, the validation tables and that stored value must all change
    // together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(17) {
      // Runs once, on a new empty database file, before onCreate. Every statement uses IF NOT
      // EXISTS, so running it against a file that already holds some of these tables adds only the
      // missing ones. Tables are created parent first (cashier_sessions before sales, sales before
      // its child tables, receipts before print_jobs, catalog_items before catalog_barcodes),
      // matching the foreign-key chain below.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Primary key is store_id. Flag columns such as operating_profile_configured are INTEGER
        // NOT NULL, holding 0 or 1 from the entity. The provider and locale fields are nullable
        // TEXT, so a store row can exist before its profile is filled in.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stores` (`store_id` INTEGER NOT NULL, `organization_id` INTEGER NOT NULL, `store_name` TEXT NOT NULL, `store_code` TEXT NOT NULL, `store_alias` TEXT NOT NULL, `city` TEXT, `region` TEXT, `operating_profile_configured` INTEGER NOT NULL, `operating_profile_version` INTEGER, `country_code` TEXT, `currency_code` TEXT, `locale_tag` TEXT, `time_zone` TEXT, `fiscalization_mode` TEXT, `customer_app_provider_code` TEXT, `customer_app_pending_cancellation_supported` INTEGER NOT NULL, `mobile_money_provider_code` TEXT, `card_present_provider_code` TEXT, `fiscalization_provider_code` TEXT, `receipt_delivery_provider_code` TEXT, `last_synced_at` TEXT, PRIMARY KEY(`store_id`))");
        // Non-unique lookup index: many stores may share one organization_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_stores_organization_id` ON `stores` (`organization_id`)");
        // A unique index on a NOT NULL column, so no two stores can share a store_code. An insert
        // with a duplicate code fails unless the DAO's conflict strategy replaces the old row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stores_store_code` ON `stores` (`store_code`)");
        // store_alias is unique in the same way. sales also copies store_alias into each sale row
        // without a foreign key, so renaming an alias here does not update past sales.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stores_store_alias` ON `stores` (`store_alias`)");
        // One policy row per store, keyed by store_id; no foreign key links it to stores, so a
        // policy may exist without a store row. Rewards and promotions are kept as JSON text, and
        // SQLite does not check their shape. Each allow_* and similar flag is INTEGER NOT NULL, so
        // the entity must always write 0 or 1 rather than null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `engagement_policies` (`store_id` INTEGER NOT NULL, `program_name` TEXT, `loyalty_enabled` INTEGER NOT NULL, `currency_per_point` TEXT, `minimum_redeem_points` INTEGER, `minimum_redeem_amount` TEXT, `max_basket_coverage_percent` INTEGER, `allow_partial_redemption` INTEGER NOT NULL, `split_tender_enabled` INTEGER NOT NULL, `max_tenders_per_sale` INTEGER, `allow_card` INTEGER NOT NULL, `allow_mobile_wallet` INTEGER NOT NULL, `allow_loyalty_points` INTEGER NOT NULL, `allow_cash` INTEGER NOT NULL, `allow_wallet_and_loyalty_same_basket` INTEGER NOT NULL, `allow_card_and_cash_same_basket` INTEGER NOT NULL, `require_supervisor_for_mixed_tender_refunds` INTEGER NOT NULL, `rewards_json` TEXT, `promotions_json` TEXT, `updated_at` TEXT, PRIMARY KEY(`store_id`))");
        // This unique index sits on the primary-key column itself. onValidateSchema expects it
        // too, so dropping it from this statement alone would make validation fail.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_engagement_policies_store_id` ON `engagement_policies` (`store_id`)");
        // terminal_id is the integer primary key; external_terminal_id and device fields are
        // nullable. status is NOT NULL TEXT, and is_active is a separate 0/1 flag, so the two can
        // disagree unless the writing code keeps them in step.
        db.execSQL("CREATE TABLE IF NOT EXISTS `terminal_bindings` (`terminal_id` INTEGER NOT NULL, `external_terminal_id` TEXT, `store_id` INTEGER NOT NULL, `terminal_code` TEXT NOT NULL, `checkout_lane` TEXT, `device_id` TEXT, `device_model` TEXT, `acquirer_terminal_id` TEXT, `status` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `last_heartbeat_at` TEXT, `bound_at` TEXT, PRIMARY KEY(`terminal_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_terminal_bindings_store_id` ON `terminal_bindings` (`store_id`)");
        // terminal_code is NOT NULL and unique: at most one binding per code.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_terminal_bindings_terminal_code` ON `terminal_bindings` (`terminal_code`)");
        // Unique but on a nullable column. SQLite treats NULLs as distinct in a unique index, so
        // any number of bindings may have no external id, while two rows with the same non-null id
        // are rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_terminal_bindings_external_terminal_id` ON `terminal_bindings` (`external_terminal_id`)");
        // Sessions are keyed by a locally made TEXT id, so a session row can be written before any
        // remote id exists. remote_session_id and remote_session_ref are nullable, and sync_state
        // is NOT NULL TEXT. Money-like fields such as opening_float and expected_cash are TEXT, so
        // SQLite does no numeric check or arithmetic on them; the entity decides their text form.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cashier_sessions` (`local_session_id` TEXT NOT NULL, `remote_session_id` INTEGER, `remote_session_ref` TEXT, `session_ref` TEXT, `store_id` INTEGER NOT NULL, `terminal_id` INTEGER NOT NULL, `cashier_id` INTEGER, `cashier_name` TEXT, `status` TEXT NOT NULL, `currency` TEXT NOT NULL, `opening_float` TEXT NOT NULL, `expected_cash` TEXT NOT NULL, `closing_cash` TEXT, `variance` TEXT, `opened_at` TEXT NOT NULL, `closed_at` TEXT, `sync_state` TEXT NOT NULL, PRIMARY KEY(`local_session_id`))");
        // Unique on a nullable column: many sessions may hold NULL here, but once two rows carry
        // the same remote id the second insert or update is rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cashier_sessions_remote_session_id` ON `cashier_sessions` (`remote_session_id`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cashier_sessions_remote_session_ref` ON `cashier_sessions` (`remote_session_ref`)");
        // Composite index with terminal_id first and status second. It serves queries that filter
        // on terminal_id, or on terminal_id and status together; a filter on status alone cannot
        // use it as a leading-column lookup.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cashier_sessions_terminal_id_status` ON `cashier_sessions` (`terminal_id`, `status`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cashier_sessions_store_id` ON `cashier_sessions` (`store_id`)");
        // Every column is NOT NULL, so a pack row is written only with its full payload, digest,
        // algorithm, key id, public key and signature present. The table has no foreign key to
        // cashier_sessions; it is linked only by matching remote_session_ref text, so deleting a
        // session leaves its packs in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `signed_close_of_day_packs` (`pack_id` TEXT NOT NULL, `remote_session_ref` TEXT NOT NULL, `session_ref` TEXT NOT NULL, `store_id` INTEGER NOT NULL, `remote_terminal_id` TEXT NOT NULL, `canonical_payload` TEXT NOT NULL, `payload_sha256` TEXT NOT NULL, `signature_algorithm` TEXT NOT NULL, `signing_key_id` TEXT NOT NULL, `signing_public_key_base64` TEXT NOT NULL, `signature_base64` TEXT NOT NULL, `verified_at` TEXT NOT NULL, PRIMARY KEY(`pack_id`))");
        // remote_session_ref is NOT NULL and unique, so the table holds at most one pack per
        // remote session ref; a second pack for the same ref is rejected unless the insert
        // replaces.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_signed_close_of_day_packs_remote_session_ref` ON `signed_close_of_day_packs` (`remote_session_ref`)");
        // Three-column index in the order store_id, remote_terminal_id, verified_at. A query
        // filtered by store and terminal can read matching rows already ordered by verified_at.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_signed_close_of_day_packs_store_id_remote_terminal_id_verified_at` ON `signed_close_of_day_packs` (`store_id`, `remote_terminal_id`, `verified_at`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sales` (`local_sale_id` TEXT NOT NULL, `remote_sale_id` TEXT, `sale_reference` TEXT, `local_session_id` TEXT NOT NULL, `remote_session_id` INTEGER, `store_id` INTEGER NOT NULL, `terminal_id` INTEGER NOT NULL, `currency` TEXT NOT NULL, `sale_status` TEXT NOT NULL, `store_alias` TEXT NOT NULL, `customer_profile_id` INTEGER, `linked_user_profile_id` INTEGER, `customer_ref` TEXT, `customer_name` TEXT, `customer_phone_number` TEXT, `customer_email` TEXT, `loyalty_card_number` TEXT, `applied_promotion_id` TEXT, `applied_promotion_title` TEXT, `applied_reward_id` TEXT, `applied_reward_name` TEXT, `applied_reward_points_cost` INTEGER, `applied_reward_value` TEXT, `loyalty_points_awarded` TEXT NOT NULL, `loyalty_points_redeemed` TEXT NOT NULL, `sale_code` TEXT, `qr_payload` TEXT, `total_amount` TEXT NOT NULL, `paid_amount` TEXT NOT NULL, `refunded_amount` TEXT NOT NULL, `note` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `sync_state` TEXT NOT NULL, PRIMARY KEY(`local_sale_id`), FOREIGN KEY(`local_session_id`) REFERENCES `cashier_sessions`(`local_session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on nullable remote_sale_id. For example, two local sales both with NULL are both
        // stored, but a second sale given the same non-null remote id as an earlier one is
        // rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_remote_sale_id` ON `sales` (`remote_sale_id`)");
        // sale_reference gets the same unique-but-nullable rule.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_sale_reference` ON `sales` (`sale_reference`)");
        // Indexes the foreign-key column, so the cascade from cashier_sessions and per-session
        // sale queries can find child rows without scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_local_session_id` ON `sales` (`local_session_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_store_id` ON `sales` (`store_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_terminal_id` ON `sales` (`terminal_id`)");
        // Lines belong to one sale through local_sale_id and are deleted with it. line_number is
        // NOT NULL but has no unique index, so the schema does not stop two lines of a sale from
        // sharing a number. Quantity, prices, tax, discount and total are NOT NULL TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sale_lines` (`local_line_id` TEXT NOT NULL, `local_sale_id` TEXT NOT NULL, `line_number` INTEGER NOT NULL, `item_id` INTEGER, `sku` TEXT, `barcode` TEXT, `price_source` TEXT, `manual_price_override` INTEGER NOT NULL, `item_name` TEXT NOT NULL, `quantity` TEXT NOT NULL, `unit_price` TEXT NOT NULL, `tax_amount` TEXT NOT NULL, `discount_amount` TEXT NOT NULL, `line_total` TEXT NOT NULL, PRIMARY KEY(`local_line_id`), FOREIGN KEY(`local_sale_id`) REFERENCES `sales`(`local_sale_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_lines_local_sale_id` ON `sale_lines` (`local_sale_id`)");
        // Tenders belong to a sale and cascade with it. amount and refunded_amount are separate
        // NOT NULL TEXT columns, so partial refunds of a tender are recorded on the tender row
        // itself. Card and provider details are all nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tenders` (`local_tender_id` TEXT NOT NULL, `remote_tender_id` INTEGER, `remote_tender_ref` TEXT, `local_sale_id` TEXT NOT NULL, `tender_reference` TEXT, `tender_type` TEXT NOT NULL, `tender_status` TEXT NOT NULL, `amount` TEXT NOT NULL, `refunded_amount` TEXT NOT NULL, `currency` TEXT NOT NULL, `provider_reference` TEXT, `provider_transaction_reference` TEXT, `provider_code` TEXT, `provider_occurred_at` TEXT, `external_reference` TEXT, `approval_code` TEXT, `card_brand` TEXT, `card_last4` TEXT, `message` TEXT, `captured_at` TEXT, `refunded_at` TEXT, `created_at` TEXT NOT NULL, `sync_state` TEXT NOT NULL, PRIMARY KEY(`local_tender_id`), FOREIGN KEY(`local_sale_id`) REFERENCES `sales`(`local_sale_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_tenders_local_sale_id` ON `tenders` (`local_sale_id`)");
        // Three unique indexes on nullable columns: remote_tender_id, remote_tender_ref and
        // tender_reference. Each allows many NULLs but rejects a repeated non-null value.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tenders_remote_tender_id` ON `tenders` (`remote_tender_id`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tenders_remote_tender_ref` ON `tenders` (`remote_tender_ref`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tenders_tender_reference` ON `tenders` (`tender_reference`)");
        // Receipts belong to a sale and cascade with it. They also act as the parent of
        // print_jobs, so deleting a sale removes its receipt and, through the receipt, its print
        // jobs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `receipts` (`local_receipt_id` TEXT NOT NULL, `local_sale_id` TEXT NOT NULL, `remote_receipt_id` INTEGER, `remote_receipt_ref` TEXT, `receipt_number` TEXT NOT NULL, `printable_payload` TEXT NOT NULL, `delivery_method` TEXT, `delivery_state` TEXT, `last_delivered_at` TEXT, `created_at` TEXT NOT NULL, `sync_state` TEXT NOT NULL, PRIMARY KEY(`local_receipt_id`), FOREIGN KEY(`local_sale_id`) REFERENCES `sales`(`local_sale_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on NOT NULL local_sale_id: a sale can have at most one receipt row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipts_local_sale_id` ON `receipts` (`local_sale_id`)");
        // receipt_number is NOT NULL and unique across all receipts, not only within a sale or
        // store.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipts_receipt_number` ON `receipts` (`receipt_number`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipts_remote_receipt_ref` ON `receipts` (`remote_receipt_ref`)");
        // Unlike the other sale children, refunds are keyed by remote_refund_id, which is NOT
        // NULL, so a refund row cannot be stored before that id is known. It cascades with its
        // sale.
        db.execSQL("CREATE TABLE IF NOT EXISTS `refunds` (`remote_refund_id` TEXT NOT NULL, `local_sale_id` TEXT NOT NULL, `refund_reference` TEXT NOT NULL, `amount` TEXT NOT NULL, `cash_amount` TEXT NOT NULL, `currency` TEXT NOT NULL, `reason` TEXT NOT NULL, `return_to_stock` INTEGER NOT NULL, `status` TEXT NOT NULL, `refunded_at` TEXT, PRIMARY KEY(`remote_refund_id`), FOREIGN KEY(`local_sale_id`) REFERENCES `sales`(`local_sale_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_refunds_local_sale_id` ON `refunds` (`local_sale_id`)");
        // Each refund line has two parents: its sale and its refund. Deleting either one deletes
        // the line, and deleting a sale reaches the lines both directly and through the refund
        // cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `refund_lines` (`refund_line_id` TEXT NOT NULL, `remote_refund_id` TEXT NOT NULL, `local_sale_id` TEXT NOT NULL, `item_id` INTEGER NOT NULL, `quantity` TEXT NOT NULL, `line_total` TEXT NOT NULL, PRIMARY KEY(`refund_line_id`), FOREIGN KEY(`local_sale_id`) REFERENCES `sales`(`local_sale_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`remote_refund_id`) REFERENCES `refunds`(`remote_refund_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_refund_lines_local_sale_id` ON `refund_lines` (`local_sale_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_refund_lines_remote_refund_id` ON `refund_lines` (`remote_refund_id`)");
        // Print jobs point at a receipt and cascade with it. receipt_number and printable_payload
        // are copied into the job, so a job row carries what it needs to print even if the copy in
        // the receipt row is updated later.
        db.execSQL("CREATE TABLE IF NOT EXISTS `print_jobs` (`job_id` TEXT NOT NULL, `local_receipt_id` TEXT NOT NULL, `receipt_number` TEXT NOT NULL, `printable_payload` TEXT NOT NULL, `copy_type` TEXT NOT NULL, `job_status` TEXT NOT NULL, `attempt_count` INTEGER NOT NULL, `next_attempt_at` TEXT, `last_error` TEXT, `printer_id` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `printed_at` TEXT, PRIMARY KEY(`job_id`), FOREIGN KEY(`local_receipt_id`) REFERENCES `receipts`(`local_receipt_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_print_jobs_local_receipt_id` ON `print_jobs` (`local_receipt_id`)");
        // Index on job_status then next_attempt_at, matching a retry scan that picks jobs of one
        // status whose next attempt time has come. The times are TEXT, so range comparisons are
        // string comparisons and only order correctly if every writer uses one sortable format.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_print_jobs_job_status_next_attempt_at` ON `print_jobs` (`job_status`, `next_attempt_at`)");
        // The sync queue has no foreign keys. entity_type and entity_local_id refer to rows in
        // other tables only by value, so deleting a sale or session leaves its sync jobs in place.
        // retry_count is NOT NULL; next_attempt_at and the server outcome fields are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_jobs` (`job_id` TEXT NOT NULL, `entity_type` TEXT NOT NULL, `entity_local_id` TEXT NOT NULL, `action_type` TEXT NOT NULL, `payload_json` TEXT NOT NULL, `job_status` TEXT NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_at` TEXT, `last_error` TEXT, `server_conflict_id` TEXT, `server_outcome_code` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`job_id`))");
        // Non-unique, so several jobs may queue for the same entity.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_jobs_entity_type_entity_local_id` ON `sync_jobs` (`entity_type`, `entity_local_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_jobs_job_status_next_attempt_at` ON `sync_jobs` (`job_status`, `next_attempt_at`)");
        // Catalog rows are keyed by a local TEXT id, while store_id and item_id carry the upstream
        // identity. Price, stock and currency are nullable TEXT, so an item can exist without a
        // price. open_price_allowed and active are NOT NULL 0/1 flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_items` (`local_catalog_id` TEXT NOT NULL, `store_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `sku` TEXT, `item_name` TEXT NOT NULL, `description` TEXT, `image_url` TEXT, `primary_barcode` TEXT, `tax_group` TEXT, `unit_of_measure` TEXT, `unit_price` TEXT, `quantity_on_hand` TEXT, `currency` TEXT, `price_source` TEXT, `open_price_allowed` INTEGER NOT NULL, `active` INTEGER NOT NULL, `updated_at` TEXT, PRIMARY KEY(`local_catalog_id`))");
        // Unique pair: a store can hold a given item_id only once, while the same item_id may
        // appear under different stores.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalog_items_store_id_item_id` ON `catalog_items` (`store_id`, `item_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_items_store_id` ON `catalog_items` (`store_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_items_sku` ON `catalog_items` (`sku`)");
        // Barcodes hang off a catalog row and are deleted with it. store_id and item_id are also
        // copied here without a foreign key, so they are not checked against the parent row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_barcodes` (`local_barcode_id` TEXT NOT NULL, `local_catalog_id` TEXT NOT NULL, `store_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `barcode` TEXT NOT NULL, `is_primary` INTEGER NOT NULL, PRIMARY KEY(`local_barcode_id`), FOREIGN KEY(`local_catalog_id`) REFERENCES `catalog_items`(`local_catalog_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The store_id and barcode index is not unique, so one barcode can match several items in
        // a store and a lookup may return more than one row.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_barcodes_store_id_barcode` ON `catalog_barcodes` (`store_id`, `barcode`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_barcodes_local_catalog_id` ON `catalog_barcodes` (`local_catalog_id`)");
        // Supervisor rows store only pin_hash, which is NOT NULL, so every stored profile has a
        // PIN hash. There is no foreign key to stores.
        db.execSQL("CREATE TABLE IF NOT EXISTS `supervisor_profiles` (`local_supervisor_id` TEXT NOT NULL, `store_id` INTEGER NOT NULL, `user_profile_id` INTEGER NOT NULL, `username` TEXT NOT NULL, `display_name` TEXT, `role` TEXT, `pin_hash` TEXT NOT NULL, `pin_updated_at` TEXT, PRIMARY KEY(`local_supervisor_id`))");
        // Unique pair: one profile per user per store.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_supervisor_profiles_store_id_user_profile_id` ON `supervisor_profiles` (`store_id`, `user_profile_id`)");
        // Override events have no foreign keys. sale_id and session_id are plain values, so events
        // remain after the sale or session they mention is deleted. supervisor_query, action_type,
        // approved and created_at are required; basket_snapshot is optional text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `override_events` (`local_override_id` TEXT NOT NULL, `store_id` INTEGER NOT NULL, `terminal_id` INTEGER, `session_id` INTEGER, `sale_id` TEXT, `supervisor_user_profile_id` INTEGER, `supervisor_username` TEXT, `supervisor_name` TEXT, `supervisor_query` TEXT NOT NULL, `action_type` TEXT NOT NULL, `approved` INTEGER NOT NULL, `reason` TEXT, `basket_snapshot` TEXT, `created_at` TEXT NOT NULL, PRIMARY KEY(`local_override_id`))");
        // Index on store_id then created_at, serving per-store event lists in time order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_override_events_store_id_created_at` ON `override_events` (`store_id`, `created_at`)");
        // Room's bookkeeping table, created with the schema so the identity value can be stored
        // next to the data.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so running this again overwrites
        // the stored identity value instead of adding a second row. The value must equal the first
        // string passed to RoomOpenHelper, or the next open treats the file as a different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82488a3fea28e598ad4bedda7fdcda48')");
      }

      // RoomOpenHelper calls this when it must rebuild the file without a migration path. It drops
      // the same 17 tables that createAllTables makes, and Room then recreates them. All stored
      // sales, sessions and queued jobs are lost on this path.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `stores`");
        db.execSQL("DROP TABLE IF EXISTS `engagement_policies`");
        db.execSQL("DROP TABLE IF EXISTS `terminal_bindings`");
        db.execSQL("DROP TABLE IF EXISTS `cashier_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `signed_close_of_day_packs`");
        db.execSQL("DROP TABLE IF EXISTS `sales`");
        db.execSQL("DROP TABLE IF EXISTS `sale_lines`");
        db.execSQL("DROP TABLE IF EXISTS `tenders`");
        db.execSQL("DROP TABLE IF EXISTS `receipts`");
        db.execSQL("DROP TABLE IF EXISTS `refunds`");
        db.execSQL("DROP TABLE IF EXISTS `refund_lines`");
        db.execSQL("DROP TABLE IF EXISTS `print_jobs`");
        db.execSQL("DROP TABLE IF EXISTS `sync_jobs`");
        db.execSQL("DROP TABLE IF EXISTS `catalog_items`");
        db.execSQL("DROP TABLE IF EXISTS `catalog_barcodes`");
        db.execSQL("DROP TABLE IF EXISTS `supervisor_profiles`");
        db.execSQL("DROP TABLE IF EXISTS `override_events`");
        // The callback list is read into a local once, so the null check and the loop see the same
        // list. A null list means no callbacks were registered, and the loop is skipped.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each registered callback is told the data was wiped, after all tables are gone.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file only, not on later opens. It just forwards
      // to the registered callbacks, which can seed data into the new tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection in the base class, which other base-class methods use from here
        // on.
        mDatabase = db;
        // SQLite leaves foreign-key enforcement off per connection by default. Without this line,
        // none of the ON DELETE CASCADE rules above would run and sales could point at missing
        // sessions.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection, so writes to the tables named in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Before any migration runs, removes Room's full-text sync triggers so migrations can alter
      // tables freely; the schema here declares no FTS tables, so normally there is nothing to
      // drop.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No work is needed after a migration; validation runs separately through onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each of the 17 tables, builds the expected TableInfo (columns, foreign keys, indexes),
      // reads the actual one from the file with TableInfo.read, and compares them. It returns at
      // the first mismatch with a message naming the table and entity class and showing the
      // expected and found descriptions, and RoomOpenHelper refuses to open the database with it.
      // Only if all tables match does it reach the final success result.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map's initial capacity equals the number of columns put into it, here 21 for stores.
        // Keys are column names, so a duplicate name would silently overwrite an earlier entry.
        final HashMap<String, TableInfo.Column> _columnsStores = new HashMap<String, TableInfo.Column>(21);
        // Column arguments are name, affinity, not-null, primary-key position, default and origin.
        // Here store_id is INTEGER, not null, and position 1, the first and only key column; the
        // next line's 0 means organization_id is not part of the key. A null default means the
        // CREATE statement must give no DEFAULT clause for the column.
        _columnsStores.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("store_name", new TableInfo.Column("store_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("store_code", new TableInfo.Column("store_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("store_alias", new TableInfo.Column("store_alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("operating_profile_configured", new TableInfo.Column("operating_profile_configured", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("operating_profile_version", new TableInfo.Column("operating_profile_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("currency_code", new TableInfo.Column("currency_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("locale_tag", new TableInfo.Column("locale_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("fiscalization_mode", new TableInfo.Column("fiscalization_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("customer_app_provider_code", new TableInfo.Column("customer_app_provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("customer_app_pending_cancellation_supported", new TableInfo.Column("customer_app_pending_cancellation_supported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("mobile_money_provider_code", new TableInfo.Column("mobile_money_provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("card_present_provider_code", new TableInfo.Column("card_present_provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("fiscalization_provider_code", new TableInfo.Column("fiscalization_provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("receipt_delivery_provider_code", new TableInfo.Column("receipt_delivery_provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStores.put("last_synced_at", new TableInfo.Column("last_synced_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // stores declares no foreign keys, so the expected set is empty and the table on disk must
        // have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStores = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStores = new HashSet<TableInfo.Index>(3);
        // Index arguments are name, unique flag, columns and sort orders. The unique flag must
        // match the CREATE INDEX statement: here false for organization_id, and true on the next
        // two lines for store_code and store_alias.
        _indicesStores.add(new TableInfo.Index("index_stores_organization_id", false, Arrays.asList("organization_id"), Arrays.asList("ASC")));
        _indicesStores.add(new TableInfo.Index("index_stores_store_code", true, Arrays.asList("store_code"), Arrays.asList("ASC")));
        _indicesStores.add(new TableInfo.Index("index_stores_store_alias", true, Arrays.asList("store_alias"), Arrays.asList("ASC")));
        final TableInfo _infoStores = new TableInfo("stores", _columnsStores, _foreignKeysStores, _indicesStores);
        // Reads the table's current columns, foreign keys and indexes from the database file, so
        // the check reflects what migrations actually produced.
        final TableInfo _existingStores = TableInfo.read(db, "stores");
        // TableInfo equality covers names, affinities, nullability, key positions, foreign keys
        // and indexes. A migration that, say, leaves city NOT NULL or forgets the store_alias
        // index fails here.
        if (!_infoStores.equals(_existingStores)) {
          return new RoomOpenHelper.ValidationResult(false, "stores(com.garleza.pos.db.StoreConfigEntity).\n"
                  + " Expected:\n" + _infoStores + "\n"
                  + " Found:\n" + _existingStores);
        }
        // engagement_policies expects 20 columns; store_id has key position 1, and the flag
        // columns must be not-null INTEGER to match the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsEngagementPolicies = new HashMap<String, TableInfo.Column>(20);
        _columnsEngagementPolicies.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("program_name", new TableInfo.Column("program_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("loyalty_enabled", new TableInfo.Column("loyalty_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("currency_per_point", new TableInfo.Column("currency_per_point", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("minimum_redeem_points", new TableInfo.Column("minimum_redeem_points", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("minimum_redeem_amount", new TableInfo.Column("minimum_redeem_amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("max_basket_coverage_percent", new TableInfo.Column("max_basket_coverage_percent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_partial_redemption", new TableInfo.Column("allow_partial_redemption", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("split_tender_enabled", new TableInfo.Column("split_tender_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("max_tenders_per_sale", new TableInfo.Column("max_tenders_per_sale", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_card", new TableInfo.Column("allow_card", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_mobile_wallet", new TableInfo.Column("allow_mobile_wallet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_loyalty_points", new TableInfo.Column("allow_loyalty_points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_cash", new TableInfo.Column("allow_cash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_wallet_and_loyalty_same_basket", new TableInfo.Column("allow_wallet_and_loyalty_same_basket", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("allow_card_and_cash_same_basket", new TableInfo.Column("allow_card_and_cash_same_basket", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("require_supervisor_for_mixed_tender_refunds", new TableInfo.Column("require_supervisor_for_mixed_tender_refunds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("rewards_json", new TableInfo.Column("rewards_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("promotions_json", new TableInfo.Column("promotions_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementPolicies.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEngagementPolicies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEngagementPolicies = new HashSet<TableInfo.Index>(1);
        // The unique store_id index must be present on disk as well, even though store_id is also
        // the primary key.
        _indicesEngagementPolicies.add(new TableInfo.Index("index_engagement_policies_store_id", true, Arrays.asList("store_id"), Arrays.asList("ASC")));
        final TableInfo _infoEngagementPolicies = new TableInfo("engagement_policies", _columnsEngagementPolicies, _foreignKeysEngagementPolicies, _indicesEngagementPolicies);
        final TableInfo _existingEngagementPolicies = TableInfo.read(db, "engagement_policies");
        if (!_infoEngagementPolicies.equals(_existingEngagementPolicies)) {
          return new RoomOpenHelper.ValidationResult(false, "engagement_policies(com.garleza.pos.db.EngagementPolicyEntity).\n"
                  + " Expected:\n" + _infoEngagementPolicies + "\n"
                  + " Found:\n" + _existingEngagementPolicies);
        }
        // terminal_bindings expects 12 columns with terminal_id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsTerminalBindings = new HashMap<String, TableInfo.Column>(12);
        _columnsTerminalBindings.put("terminal_id", new TableInfo.Column("terminal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("external_terminal_id", new TableInfo.Column("external_terminal_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("terminal_code", new TableInfo.Column("terminal_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("checkout_lane", new TableInfo.Column("checkout_lane", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("device_model", new TableInfo.Column("device_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("acquirer_terminal_id", new TableInfo.Column("acquirer_terminal_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("last_heartbeat_at", new TableInfo.Column("last_heartbeat_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalBindings.put("bound_at", new TableInfo.Column("bound_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerminalBindings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerminalBindings = new HashSet<TableInfo.Index>(3);
        _indicesTerminalBindings.add(new TableInfo.Index("index_terminal_bindings_store_id", false, Arrays.asList("store_id"), Arrays.asList("ASC")));
        _indicesTerminalBindings.add(new TableInfo.Index("index_terminal_bindings_terminal_code", true, Arrays.asList("terminal_code"), Arrays.asList("ASC")));
        // The unique index on nullable external_terminal_id is checked by name, uniqueness and
        // column.
        _indicesTerminalBindings.add(new TableInfo.Index("index_terminal_bindings_external_terminal_id", true, Arrays.asList("external_terminal_id"), Arrays.asList("ASC")));
        final TableInfo _infoTerminalBindings = new TableInfo("terminal_bindings", _columnsTerminalBindings, _foreignKeysTerminalBindings, _indicesTerminalBindings);
        final TableInfo _existingTerminalBindings = TableInfo.read(db, "terminal_bindings");
        if (!_infoTerminalBindings.equals(_existingTerminalBindings)) {
          return new RoomOpenHelper.ValidationResult(false, "terminal_bindings(com.garleza.pos.db.TerminalBindingEntity).\n"
                  + " Expected:\n" + _infoTerminalBindings + "\n"
                  + " Found:\n" + _existingTerminalBindings);
        }
        // cashier_sessions expects 17 columns. The TEXT local_session_id is key position 1, and
        // remote_session_id is a nullable INTEGER.
        final HashMap<String, TableInfo.Column> _columnsCashierSessions = new HashMap<String, TableInfo.Column>(17);
        _columnsCashierSessions.put("local_session_id", new TableInfo.Column("local_session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("remote_session_id", new TableInfo.Column("remote_session_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("remote_session_ref", new TableInfo.Column("remote_session_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("session_ref", new TableInfo.Column("session_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("terminal_id", new TableInfo.Column("terminal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("cashier_id", new TableInfo.Column("cashier_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("cashier_name", new TableInfo.Column("cashier_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("opening_float", new TableInfo.Column("opening_float", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("expected_cash", new TableInfo.Column("expected_cash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("closing_cash", new TableInfo.Column("closing_cash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("variance", new TableInfo.Column("variance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("opened_at", new TableInfo.Column("opened_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("closed_at", new TableInfo.Column("closed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashierSessions.put("sync_state", new TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCashierSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCashierSessions = new HashSet<TableInfo.Index>(4);
        _indicesCashierSessions.add(new TableInfo.Index("index_cashier_sessions_remote_session_id", true, Arrays.asList("remote_session_id"), Arrays.asList("ASC")));
        _indicesCashierSessions.add(new TableInfo.Index("index_cashier_sessions_remote_session_ref", true, Arrays.asList("remote_session_ref"), Arrays.asList("ASC")));
        // The composite index is compared with its column order, so an index on status then
        // terminal_id would count as a mismatch.
        _indicesCashierSessions.add(new TableInfo.Index("index_cashier_sessions_terminal_id_status", false, Arrays.asList("terminal_id", "status"), Arrays.asList("ASC", "ASC")));
        _indicesCashierSessions.add(new TableInfo.Index("index_cashier_sessions_store_id", false, Arrays.asList("store_id"), Arrays.asList("ASC")));
        final TableInfo _infoCashierSessions = new TableInfo("cashier_sessions", _columnsCashierSessions, _foreignKeysCashierSessions, _indicesCashierSessions);
        final TableInfo _existingCashierSessions = TableInfo.read(db, "cashier_sessions");
        if (!_infoCashierSessions.equals(_existingCashierSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "cashier_sessions(com.garleza.pos.db.CashierSessionEntity).\n"
                  + " Expected:\n" + _infoCashierSessions + "\n"
                  + " Found:\n" + _existingCashierSessions);
        }
        // signed_close_of_day_packs expects 12 columns, all not-null, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsSignedCloseOfDayPacks = new HashMap<String, TableInfo.Column>(12);
        _columnsSignedCloseOfDayPacks.put("pack_id", new TableInfo.Column("pack_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("remote_session_ref", new TableInfo.Column("remote_session_ref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("session_ref", new TableInfo.Column("session_ref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("remote_terminal_id", new TableInfo.Column("remote_terminal_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("canonical_payload", new TableInfo.Column("canonical_payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("payload_sha256", new TableInfo.Column("payload_sha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("signature_algorithm", new TableInfo.Column("signature_algorithm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("signing_key_id", new TableInfo.Column("signing_key_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("signing_public_key_base64", new TableInfo.Column("signing_public_key_base64", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("signature_base64", new TableInfo.Column("signature_base64", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignedCloseOfDayPacks.put("verified_at", new TableInfo.Column("verified_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignedCloseOfDayPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignedCloseOfDayPacks = new HashSet<TableInfo.Index>(2);
        _indicesSignedCloseOfDayPacks.add(new TableInfo.Index("index_signed_close_of_day_packs_remote_session_ref", true, Arrays.asList("remote_session_ref"), Arrays.asList("ASC")));
        // Three columns, each ascending; both the order of columns and their sort orders take part
        // in the comparison.
        _indicesSignedCloseOfDayPacks.add(new TableInfo.Index("index_signed_close_of_day_packs_store_id_remote_terminal_id_verified_at", false, Arrays.asList("store_id", "remote_terminal_id", "verified_at"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSignedCloseOfDayPacks = new TableInfo("signed_close_of_day_packs", _columnsSignedCloseOfDayPacks, _foreignKeysSignedCloseOfDayPacks, _indicesSignedCloseOfDayPacks);
        final TableInfo _existingSignedCloseOfDayPacks = TableInfo.read(db, "signed_close_of_day_packs");
        if (!_infoSignedCloseOfDayPacks.equals(_existingSignedCloseOfDayPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "signed_close_of_day_packs(com.garleza.pos.db.SignedCloseOfDayPackEntity).\n"
                  + " Expected:\n" + _infoSignedCloseOfDayPacks + "\n"
                  + " Found:\n" + _existingSignedCloseOfDayPacks);
        }
        // sales expects 34 columns, the widest table here; the capacity again matches the number
        // of put calls below.
        final HashMap<String, TableInfo.Column> _columnsSales = new HashMap<String, TableInfo.Column>(34);
        _columnsSales.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("remote_sale_id", new TableInfo.Column("remote_sale_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("sale_reference", new TableInfo.Column("sale_reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("local_session_id", new TableInfo.Column("local_session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("remote_session_id", new TableInfo.Column("remote_session_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("terminal_id", new TableInfo.Column("terminal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("sale_status", new TableInfo.Column("sale_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("store_alias", new TableInfo.Column("store_alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("customer_profile_id", new TableInfo.Column("customer_profile_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("linked_user_profile_id", new TableInfo.Column("linked_user_profile_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("customer_ref", new TableInfo.Column("customer_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("customer_name", new TableInfo.Column("customer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("customer_phone_number", new TableInfo.Column("customer_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("customer_email", new TableInfo.Column("customer_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("loyalty_card_number", new TableInfo.Column("loyalty_card_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_promotion_id", new TableInfo.Column("applied_promotion_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_promotion_title", new TableInfo.Column("applied_promotion_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_reward_id", new TableInfo.Column("applied_reward_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_reward_name", new TableInfo.Column("applied_reward_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_reward_points_cost", new TableInfo.Column("applied_reward_points_cost", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("applied_reward_value", new TableInfo.Column("applied_reward_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("loyalty_points_awarded", new TableInfo.Column("loyalty_points_awarded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("loyalty_points_redeemed", new TableInfo.Column("loyalty_points_redeemed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("sale_code", new TableInfo.Column("sale_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("qr_payload", new TableInfo.Column("qr_payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("total_amount", new TableInfo.Column("total_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("paid_amount", new TableInfo.Column("paid_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("refunded_amount", new TableInfo.Column("refunded_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSales.put("sync_state", new TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sales is the first table checked that has a foreign key, so its set has one entry.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSales = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are parent table, on-delete action, on-update action, child columns
        // and parent columns. Here CASCADE on delete and NO ACTION on update, matching the CREATE
        // statement; a migration that recreated sales without the cascade would fail here.
        _foreignKeysSales.add(new TableInfo.ForeignKey("cashier_sessions", "CASCADE", "NO ACTION", Arrays.asList("local_session_id"), Arrays.asList("local_session_id")));
        // Five indexes are expected: two unique on nullable remote ids and three plain lookup
        // indexes.
        final HashSet<TableInfo.Index> _indicesSales = new HashSet<TableInfo.Index>(5);
        _indicesSales.add(new TableInfo.Index("index_sales_remote_sale_id", true, Arrays.asList("remote_sale_id"), Arrays.asList("ASC")));
        _indicesSales.add(new TableInfo.Index("index_sales_sale_reference", true, Arrays.asList("sale_reference"), Arrays.asList("ASC")));
        _indicesSales.add(new TableInfo.Index("index_sales_local_session_id", false, Arrays.asList("local_session_id"), Arrays.asList("ASC")));
        _indicesSales.add(new TableInfo.Index("index_sales_store_id", false, Arrays.asList("store_id"), Arrays.asList("ASC")));
        _indicesSales.add(new TableInfo.Index("index_sales_terminal_id", false, Arrays.asList("terminal_id"), Arrays.asList("ASC")));
        final TableInfo _infoSales = new TableInfo("sales", _columnsSales, _foreignKeysSales, _indicesSales);
        final TableInfo _existingSales = TableInfo.read(db, "sales");
        if (!_infoSales.equals(_existingSales)) {
          return new RoomOpenHelper.ValidationResult(false, "sales(com.garleza.pos.db.SaleEntity).\n"
                  + " Expected:\n" + _infoSales + "\n"
                  + " Found:\n" + _existingSales);
        }
        // sale_lines expects 14 columns keyed by local_line_id, plus one cascading foreign key to
        // sales.
        final HashMap<String, TableInfo.Column> _columnsSaleLines = new HashMap<String, TableInfo.Column>(14);
        _columnsSaleLines.put("local_line_id", new TableInfo.Column("local_line_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("line_number", new TableInfo.Column("line_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("price_source", new TableInfo.Column("price_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("manual_price_override", new TableInfo.Column("manual_price_override", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("item_name", new TableInfo.Column("item_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("quantity", new TableInfo.Column("quantity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("unit_price", new TableInfo.Column("unit_price", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("tax_amount", new TableInfo.Column("tax_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("discount_amount", new TableInfo.Column("discount_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleLines.put("line_total", new TableInfo.Column("line_total", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSaleLines = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSaleLines.add(new TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION", Arrays.asList("local_sale_id"), Arrays.asList("local_sale_id")));
        final HashSet<TableInfo.Index> _indicesSaleLines = new HashSet<TableInfo.Index>(1);
        _indicesSaleLines.add(new TableInfo.Index("index_sale_lines_local_sale_id", false, Arrays.asList("local_sale_id"), Arrays.asList("ASC")));
        final TableInfo _infoSaleLines = new TableInfo("sale_lines", _columnsSaleLines, _foreignKeysSaleLines, _indicesSaleLines);
        final TableInfo _existingSaleLines = TableInfo.read(db, "sale_lines");
        if (!_infoSaleLines.equals(_existingSaleLines)) {
          return new RoomOpenHelper.ValidationResult(false, "sale_lines(com.garleza.pos.db.SaleLineEntity).\n"
                  + " Expected:\n" + _infoSaleLines + "\n"
                  + " Found:\n" + _existingSaleLines);
        }
        // tenders expects 23 columns; only local_tender_id is in the key.
        final HashMap<String, TableInfo.Column> _columnsTenders = new HashMap<String, TableInfo.Column>(23);
        _columnsTenders.put("local_tender_id", new TableInfo.Column("local_tender_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("remote_tender_id", new TableInfo.Column("remote_tender_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("remote_tender_ref", new TableInfo.Column("remote_tender_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("tender_reference", new TableInfo.Column("tender_reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("tender_type", new TableInfo.Column("tender_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("tender_status", new TableInfo.Column("tender_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("refunded_amount", new TableInfo.Column("refunded_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("provider_reference", new TableInfo.Column("provider_reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("provider_transaction_reference", new TableInfo.Column("provider_transaction_reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("provider_code", new TableInfo.Column("provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("provider_occurred_at", new TableInfo.Column("provider_occurred_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("external_reference", new TableInfo.Column("external_reference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("approval_code", new TableInfo.Column("approval_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("card_brand", new TableInfo.Column("card_brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("card_last4", new TableInfo.Column("card_last4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("captured_at", new TableInfo.Column("captured_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("refunded_at", new TableInfo.Column("refunded_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTenders.put("sync_state", new TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTenders = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTenders.add(new TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION", Arrays.asList("local_sale_id"), Arrays.asList("local_sale_id")));
        // Four indexes: one plain on the foreign-key column and three unique on nullable reference
        // columns.
        final HashSet<TableInfo.Index> _indicesTenders = new HashSet<TableInfo.Index>(4);
        _indicesTenders.add(new TableInfo.Index("index_tenders_local_sale_id", false, Arrays.asList("local_sale_id"), Arrays.asList("ASC")));
        _indicesTenders.add(new TableInfo.Index("index_tenders_remote_tender_id", true, Arrays.asList("remote_tender_id"), Arrays.asList("ASC")));
        _indicesTenders.add(new TableInfo.Index("index_tenders_remote_tender_ref", true, Arrays.asList("remote_tender_ref"), Arrays.asList("ASC")));
        _indicesTenders.add(new TableInfo.Index("index_tenders_tender_reference", true, Arrays.asList("tender_reference"), Arrays.asList("ASC")));
        final TableInfo _infoTenders = new TableInfo("tenders", _columnsTenders, _foreignKeysTenders, _indicesTenders);
        final TableInfo _existingTenders = TableInfo.read(db, "tenders");
        if (!_infoTenders.equals(_existingTenders)) {
          return new RoomOpenHelper.ValidationResult(false, "tenders(com.garleza.pos.db.TenderEntity).\n"
                  + " Expected:\n" + _infoTenders + "\n"
                  + " Found:\n" + _existingTenders);
        }
        // receipts expects 11 columns and one cascading foreign key to sales.
        final HashMap<String, TableInfo.Column> _columnsReceipts = new HashMap<String, TableInfo.Column>(11);
        _columnsReceipts.put("local_receipt_id", new TableInfo.Column("local_receipt_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("remote_receipt_id", new TableInfo.Column("remote_receipt_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("remote_receipt_ref", new TableInfo.Column("remote_receipt_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("receipt_number", new TableInfo.Column("receipt_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("printable_payload", new TableInfo.Column("printable_payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("delivery_method", new TableInfo.Column("delivery_method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("delivery_state", new TableInfo.Column("delivery_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("last_delivered_at", new TableInfo.Column("last_delivered_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipts.put("sync_state", new TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceipts = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReceipts.add(new TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION", Arrays.asList("local_sale_id"), Arrays.asList("local_sale_id")));
        final HashSet<TableInfo.Index> _indicesReceipts = new HashSet<TableInfo.Index>(3);
        // This unique flag is what enforces one receipt per sale, so it must stay true in any
        // migration.
        _indicesReceipts.add(new TableInfo.Index("index_receipts_local_sale_id", true, Arrays.asList("local_sale_id"), Arrays.asList("ASC")));
        _indicesReceipts.add(new TableInfo.Index("index_receipts_receipt_number", true, Arrays.asList("receipt_number"), Arrays.asList("ASC")));
        _indicesReceipts.add(new TableInfo.Index("index_receipts_remote_receipt_ref", true, Arrays.asList("remote_receipt_ref"), Arrays.asList("ASC")));
        final TableInfo _infoReceipts = new TableInfo("receipts", _columnsReceipts, _foreignKeysReceipts, _indicesReceipts);
        final TableInfo _existingReceipts = TableInfo.read(db, "receipts");
        if (!_infoReceipts.equals(_existingReceipts)) {
          return new RoomOpenHelper.ValidationResult(false, "receipts(com.garleza.pos.db.ReceiptEntity).\n"
                  + " Expected:\n" + _infoReceipts + "\n"
                  + " Found:\n" + _existingReceipts);
        }
        // refunds expects 10 columns with the TEXT remote_refund_id as key position 1.
        final HashMap<String, TableInfo.Column> _columnsRefunds = new HashMap<String, TableInfo.Column>(10);
        _columnsRefunds.put("remote_refund_id", new TableInfo.Column("remote_refund_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("refund_reference", new TableInfo.Column("refund_reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("cash_amount", new TableInfo.Column("cash_amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("return_to_stock", new TableInfo.Column("return_to_stock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefunds.put("refunded_at", new TableInfo.Column("refunded_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRefunds = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRefunds.add(new TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION", Arrays.asList("local_sale_id"), Arrays.asList("local_sale_id")));
        final HashSet<TableInfo.Index> _indicesRefunds = new HashSet<TableInfo.Index>(1);
        _indicesRefunds.add(new TableInfo.Index("index_refunds_local_sale_id", false, Arrays.asList("local_sale_id"), Arrays.asList("ASC")));
        final TableInfo _infoRefunds = new TableInfo("refunds", _columnsRefunds, _foreignKeysRefunds, _indicesRefunds);
        final TableInfo _existingRefunds = TableInfo.read(db, "refunds");
        if (!_infoRefunds.equals(_existingRefunds)) {
          return new RoomOpenHelper.ValidationResult(false, "refunds(com.garleza.pos.db.RefundEntity).\n"
                  + " Expected:\n" + _infoRefunds + "\n"
                  + " Found:\n" + _existingRefunds);
        }
        // refund_lines expects 6 columns.
        final HashMap<String, TableInfo.Column> _columnsRefundLines = new HashMap<String, TableInfo.Column>(6);
        _columnsRefundLines.put("refund_line_id", new TableInfo.Column("refund_line_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefundLines.put("remote_refund_id", new TableInfo.Column("remote_refund_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefundLines.put("local_sale_id", new TableInfo.Column("local_sale_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefundLines.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefundLines.put("quantity", new TableInfo.Column("quantity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefundLines.put("line_total", new TableInfo.Column("line_total", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two foreign keys are expected, so this set is sized 2, and both entries must exist on
        // disk with CASCADE on delete.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRefundLines = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysRefundLines.add(new TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION", Arrays.asList("local_sale_id"), Arrays.asList("local_sale_id")));
        // The second parent is refunds, joined on remote_refund_id.
        _foreignKeysRefundLines.add(new TableInfo.ForeignKey("refunds", "CASCADE", "NO ACTION", Arrays.asList("remote_refund_id"), Arrays.asList("remote_refund_id")));
        final HashSet<TableInfo.Index> _indicesRefundLines = new HashSet<TableInfo.Index>(2);
        _indicesRefundLines.add(new TableInfo.Index("index_refund_lines_local_sale_id", false, Arrays.asList("local_sale_id"), Arrays.asList("ASC")));
        _indicesRefundLines.add(new TableInfo.Index("index_refund_lines_remote_refund_id", false, Arrays.asList("remote_refund_id"), Arrays.asList("ASC")));
        final TableInfo _infoRefundLines = new TableInfo("refund_lines", _columnsRefundLines, _foreignKeysRefundLines, _indicesRefundLines);
        final TableInfo _existingRefundLines = TableInfo.read(db, "refund_lines");
        if (!_infoRefundLines.equals(_existingRefundLines)) {
          return new RoomOpenHelper.ValidationResult(false, "refund_lines(com.garleza.pos.db.RefundLineEntity).\n"
                  + " Expected:\n" + _infoRefundLines + "\n"
                  + " Found:\n" + _existingRefundLines);
        }
        // print_jobs expects 13 columns and one cascading foreign key to receipts rather than to
        // sales.
        final HashMap<String, TableInfo.Column> _columnsPrintJobs = new HashMap<String, TableInfo.Column>(13);
        _columnsPrintJobs.put("job_id", new TableInfo.Column("job_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("local_receipt_id", new TableInfo.Column("local_receipt_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("receipt_number", new TableInfo.Column("receipt_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("printable_payload", new TableInfo.Column("printable_payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("copy_type", new TableInfo.Column("copy_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("job_status", new TableInfo.Column("job_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("next_attempt_at", new TableInfo.Column("next_attempt_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("last_error", new TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("printer_id", new TableInfo.Column("printer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintJobs.put("printed_at", new TableInfo.Column("printed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrintJobs = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPrintJobs.add(new TableInfo.ForeignKey("receipts", "CASCADE", "NO ACTION", Arrays.asList("local_receipt_id"), Arrays.asList("local_receipt_id")));
        final HashSet<TableInfo.Index> _indicesPrintJobs = new HashSet<TableInfo.Index>(2);
        _indicesPrintJobs.add(new TableInfo.Index("index_print_jobs_local_receipt_id", false, Arrays.asList("local_receipt_id"), Arrays.asList("ASC")));
        // The retry index pairs job_status with next_attempt_at in that order.
        _indicesPrintJobs.add(new TableInfo.Index("index_print_jobs_job_status_next_attempt_at", false, Arrays.asList("job_status", "next_attempt_at"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPrintJobs = new TableInfo("print_jobs", _columnsPrintJobs, _foreignKeysPrintJobs, _indicesPrintJobs);
        final TableInfo _existingPrintJobs = TableInfo.read(db, "print_jobs");
        if (!_infoPrintJobs.equals(_existingPrintJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "print_jobs(com.garleza.pos.db.PrintJobEntity).\n"
                  + " Expected:\n" + _infoPrintJobs + "\n"
                  + " Found:\n" + _existingPrintJobs);
        }
        // sync_jobs expects 13 columns and, unlike most tables here, no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsSyncJobs = new HashMap<String, TableInfo.Column>(13);
        _columnsSyncJobs.put("job_id", new TableInfo.Column("job_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("entity_type", new TableInfo.Column("entity_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("entity_local_id", new TableInfo.Column("entity_local_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("action_type", new TableInfo.Column("action_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("payload_json", new TableInfo.Column("payload_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("job_status", new TableInfo.Column("job_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("next_attempt_at", new TableInfo.Column("next_attempt_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("last_error", new TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("server_conflict_id", new TableInfo.Column("server_conflict_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("server_outcome_code", new TableInfo.Column("server_outcome_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncJobs.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncJobs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncJobs = new HashSet<TableInfo.Index>(2);
        _indicesSyncJobs.add(new TableInfo.Index("index_sync_jobs_entity_type_entity_local_id", false, Arrays.asList("entity_type", "entity_local_id"), Arrays.asList("ASC", "ASC")));
        _indicesSyncJobs.add(new TableInfo.Index("index_sync_jobs_job_status_next_attempt_at", false, Arrays.asList("job_status", "next_attempt_at"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSyncJobs = new TableInfo("sync_jobs", _columnsSyncJobs, _foreignKeysSyncJobs, _indicesSyncJobs);
        final TableInfo _existingSyncJobs = TableInfo.read(db, "sync_jobs");
        if (!_infoSyncJobs.equals(_existingSyncJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_jobs(com.garleza.pos.db.SyncJobEntity).\n"
                  + " Expected:\n" + _infoSyncJobs + "\n"
                  + " Found:\n" + _existingSyncJobs);
        }
        // catalog_items expects 17 columns and three indexes, one of them the unique store_id and
        // item_id pair.
        final HashMap<String, TableInfo.Column> _columnsCatalogItems = new HashMap<String, TableInfo.Column>(17);
        _columnsCatalogItems.put("local_catalog_id", new TableInfo.Column("local_catalog_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("item_name", new TableInfo.Column("item_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("primary_barcode", new TableInfo.Column("primary_barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("tax_group", new TableInfo.Column("tax_group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("unit_of_measure", new TableInfo.Column("unit_of_measure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("unit_price", new TableInfo.Column("unit_price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("quantity_on_hand", new TableInfo.Column("quantity_on_hand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("price_source", new TableInfo.Column("price_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("open_price_allowed", new TableInfo.Column("open_price_allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogItems.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCatalogItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCatalogItems = new HashSet<TableInfo.Index>(3);
        _indicesCatalogItems.add(new TableInfo.Index("index_catalog_items_store_id_item_id", true, Arrays.asList("store_id", "item_id"), Arrays.asList("ASC", "ASC")));
        _indicesCatalogItems.add(new TableInfo.Index("index_catalog_items_store_id", false, Arrays.asList("store_id"), Arrays.asList("ASC")));
        _indicesCatalogItems.add(new TableInfo.Index("index_catalog_items_sku", false, Arrays.asList("sku"), Arrays.asList("ASC")));
        final TableInfo _infoCatalogItems = new TableInfo("catalog_items", _columnsCatalogItems, _foreignKeysCatalogItems, _indicesCatalogItems);
        final TableInfo _existingCatalogItems = TableInfo.read(db, "catalog_items");
        if (!_infoCatalogItems.equals(_existingCatalogItems)) {
          return new RoomOpenHelper.ValidationResult(false, "catalog_items(com.garleza.pos.db.CatalogItemEntity).\n"
                  + " Expected:\n" + _infoCatalogItems + "\n"
                  + " Found:\n" + _existingCatalogItems);
        }
        // catalog_barcodes expects 6 columns and a cascading foreign key to catalog_items on
        // local_catalog_id.
        final HashMap<String, TableInfo.Column> _columnsCatalogBarcodes = new HashMap<String, TableInfo.Column>(6);
        _columnsCatalogBarcodes.put("local_barcode_id", new TableInfo.Column("local_barcode_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogBarcodes.put("local_catalog_id", new TableInfo.Column("local_catalog_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogBarcodes.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogBarcodes.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogBarcodes.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalogBarcodes.put("is_primary", new TableInfo.Column("is_primary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCatalogBarcodes = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCatalogBarcodes.add(new TableInfo.ForeignKey("catalog_items", "CASCADE", "NO ACTION", Arrays.asList("local_catalog_id"), Arrays.asList("local_catalog_id")));
        final HashSet<TableInfo.Index> _indicesCatalogBarcodes = new HashSet<TableInfo.Index>(2);
        _indicesCatalogBarcodes.add(new TableInfo.Index("index_catalog_barcodes_store_id_barcode", false, Arrays.asList("store_id", "barcode"), Arrays.asList("ASC", "ASC")));
        _indicesCatalogBarcodes.add(new TableInfo.Index("index_catalog_barcodes_local_catalog_id", false, Arrays.asList("local_catalog_id"), Arrays.asList("ASC")));
        final TableInfo _infoCatalogBarcodes = new TableInfo("catalog_barcodes", _columnsCatalogBarcodes, _foreignKeysCatalogBarcodes, _indicesCatalogBarcodes);
        final TableInfo _existingCatalogBarcodes = TableInfo.read(db, "catalog_barcodes");
        if (!_infoCatalogBarcodes.equals(_existingCatalogBarcodes)) {
          return new RoomOpenHelper.ValidationResult(false, "catalog_barcodes(com.garleza.pos.db.CatalogBarcodeEntity).\n"
                  + " Expected:\n" + _infoCatalogBarcodes + "\n"
                  + " Found:\n" + _existingCatalogBarcodes);
        }
        // supervisor_profiles expects 8 columns, no foreign keys and one unique pair index.
        final HashMap<String, TableInfo.Column> _columnsSupervisorProfiles = new HashMap<String, TableInfo.Column>(8);
        _columnsSupervisorProfiles.put("local_supervisor_id", new TableInfo.Column("local_supervisor_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("pin_hash", new TableInfo.Column("pin_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupervisorProfiles.put("pin_updated_at", new TableInfo.Column("pin_updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSupervisorProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSupervisorProfiles = new HashSet<TableInfo.Index>(1);
        _indicesSupervisorProfiles.add(new TableInfo.Index("index_supervisor_profiles_store_id_user_profile_id", true, Arrays.asList("store_id", "user_profile_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSupervisorProfiles = new TableInfo("supervisor_profiles", _columnsSupervisorProfiles, _foreignKeysSupervisorProfiles, _indicesSupervisorProfiles);
        final TableInfo _existingSupervisorProfiles = TableInfo.read(db, "supervisor_profiles");
        if (!_infoSupervisorProfiles.equals(_existingSupervisorProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "supervisor_profiles(com.garleza.pos.db.SupervisorProfileEntity).\n"
                  + " Expected:\n" + _infoSupervisorProfiles + "\n"
                  + " Found:\n" + _existingSupervisorProfiles);
        }
        // override_events expects 14 columns; it is the last table checked.
        final HashMap<String, TableInfo.Column> _columnsOverrideEvents = new HashMap<String, TableInfo.Column>(14);
        _columnsOverrideEvents.put("local_override_id", new TableInfo.Column("local_override_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("store_id", new TableInfo.Column("store_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("terminal_id", new TableInfo.Column("terminal_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("session_id", new TableInfo.Column("session_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("sale_id", new TableInfo.Column("sale_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("supervisor_user_profile_id", new TableInfo.Column("supervisor_user_profile_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("supervisor_username", new TableInfo.Column("supervisor_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("supervisor_name", new TableInfo.Column("supervisor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("supervisor_query", new TableInfo.Column("supervisor_query", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("action_type", new TableInfo.Column("action_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("approved", new TableInfo.Column("approved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("basket_snapshot", new TableInfo.Column("basket_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverrideEvents.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOverrideEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOverrideEvents = new HashSet<TableInfo.Index>(1);
        _indicesOverrideEvents.add(new TableInfo.Index("index_override_events_store_id_created_at", false, Arrays.asList("store_id", "created_at"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoOverrideEvents = new TableInfo("override_events", _columnsOverrideEvents, _foreignKeysOverrideEvents, _indicesOverrideEvents);
        final TableInfo _existingOverrideEvents = TableInfo.read(db, "override_events");
        if (!_infoOverrideEvents.equals(_existingOverrideEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "override_events(com.garleza.pos.db.OverrideEventEntity).\n"
                  + " Expected:\n" + _infoOverrideEvents + "\n"
                  + " Found:\n" + _existingOverrideEvents);
        }
        // Reached only when all 17 tables matched; the null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "82488a3fea28e598ad4bedda7fdcda48", "13e7e001d013b7c0d5cd3f3711e09d35");
    // The configuration passes the file name from the Room configuration and the callback built
    // above, so creation, migration and validation all run through that callback when a connection
    // first opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the Room builder, so the concrete SQLite helper type is chosen there;
    // this method only supplies its configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that reports table changes to observers, such as observable DAO queries.
  // The 17 names must cover every table a DAO may write to; a table left out would change without
  // observers being told.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table here has a shadow table and the schema declares no views, so
    // no change needs to be mapped from one name to another.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "stores","engagement_policies","terminal_bindings","cashier_sessions","signed_close_of_day_packs","sales","sale_lines","tenders","receipts","refunds","refund_lines","print_jobs","sync_jobs","catalog_items","catalog_barcodes","supervisor_profiles","override_events");
  }

  // Deletes every row from all 17 tables in one transaction, keeping the tables themselves, then
  // checkpoints the write-ahead log and compacts the file when possible. Callers must not be on
  // the main thread.
  @Override
  public void clearAllTables() {
    // Room checks the calling thread before any work starts, so a bad call fails without touching
    // the data.
    super.assertNotMainThread();
    // Gets the writable connection through the open helper; if the database is not open yet, this
    // opens it and runs the creation, migration or validation path first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // This flag is true, so the deferred foreign-key path below is the one taken.
    final boolean _supportsDeferForeignKeys = true;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All 17 deletes share one transaction, so either every table is emptied or, if one
      // statement fails, the transaction is not marked successful and none of the deletes are
      // kept.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Defers foreign-key checks to commit time within this transaction, so the order of the
        // deletes cannot trip a constraint partway through. Cascades still fire: deleting
        // cashier_sessions also empties sales and its child tables, so the later deletes of those
        // tables find nothing left.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // The order follows the table list rather than the parent-first chain; deferral makes that
      // order safe.
      _db.execSQL("DELETE FROM `stores`");
      _db.execSQL("DELETE FROM `engagement_policies`");
      _db.execSQL("DELETE FROM `terminal_bindings`");
      _db.execSQL("DELETE FROM `cashier_sessions`");
      _db.execSQL("DELETE FROM `signed_close_of_day_packs`");
      _db.execSQL("DELETE FROM `sales`");
      _db.execSQL("DELETE FROM `sale_lines`");
      _db.execSQL("DELETE FROM `tenders`");
      _db.execSQL("DELETE FROM `receipts`");
      _db.execSQL("DELETE FROM `refunds`");
      _db.execSQL("DELETE FROM `refund_lines`");
      _db.execSQL("DELETE FROM `print_jobs`");
      _db.execSQL("DELETE FROM `sync_jobs`");
      _db.execSQL("DELETE FROM `catalog_items`");
      _db.execSQL("DELETE FROM `catalog_barcodes`");
      _db.execSQL("DELETE FROM `supervisor_profiles`");
      _db.execSQL("DELETE FROM `override_events`");
      // Marked successful only after the last delete has succeeded; an exception skips this line,
      // so endTransaction rolls the work back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the transaction is never left open on this
      // connection.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies logged pages back into the main file. Only its side effect is
      // needed, so the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had already opened an outer
      // transaction, the endTransaction above closes only the inner one, inTransaction stays true,
      // and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which type converter classes each DAO implementation needs, keyed by the DAO
  // interface. Room checks these lists against the converters available to the database when it is
  // built. The map is new on each call.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each entry asks the DAO implementation class for its own list, so adding a converter to a
    // DAO needs no change here.
    _typeConvertersMap.put(StoreConfigDao.class, StoreConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EngagementPolicyDao.class, EngagementPolicyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TerminalBindingDao.class, TerminalBindingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CashierSessionDao.class, CashierSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SignedCloseOfDayPackDao.class, SignedCloseOfDayPackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SaleDao.class, SaleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PrintJobDao.class, PrintJobDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncJobDao.class, SyncJobDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CatalogDao.class, CatalogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OverrideEventDao.class, OverrideEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns a new empty set each call: this database declares no auto-migration spec classes.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns a new empty list each call, so Room has no automatic migrations from this class; the
  // specs map passed in is not read.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Lazily creates the store config DAO. The first check runs without a lock, so later calls only
  // read the volatile field. When it is null, the check is repeated under the lock on this object.
  // For example, if two threads both see null, one builds the instance and the other, entering the
  // lock after it, finds it set and returns the same object. So the DAO is created at most once
  // per database.
  @Override
  public StoreConfigDao storeConfigDao() {
    // Fast path: once set, the field is never cleared here, so no lock is taken again.
    if (_storeConfigDao != null) {
      return _storeConfigDao;
    } else {
      // Locks on the database itself, which every DAO getter in this class also uses, so
      // first-time creations of different DAOs also wait on each other.
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and acquiring the lock.
        if(_storeConfigDao == null) {
          // The implementation gets this database, through which it reaches the open helper and
          // the invalidation tracker.
          _storeConfigDao = new StoreConfigDao_Impl(this);
        }
        return _storeConfigDao;
      }
    }
  }

  // Same lazy, once-only creation for the engagement policy DAO, guarded by the same lock on this
  // object.
  @Override
  public EngagementPolicyDao engagementPolicyDao() {
    if (_engagementPolicyDao != null) {
      return _engagementPolicyDao;
    } else {
      synchronized(this) {
        if(_engagementPolicyDao == null) {
          _engagementPolicyDao = new EngagementPolicyDao_Impl(this);
        }
        return _engagementPolicyDao;
      }
    }
  }

  // Same lazy, once-only creation for the terminal binding DAO.
  @Override
  public TerminalBindingDao terminalBindingDao() {
    if (_terminalBindingDao != null) {
      return _terminalBindingDao;
    } else {
      synchronized(this) {
        if(_terminalBindingDao == null) {
          _terminalBindingDao = new TerminalBindingDao_Impl(this);
        }
        return _terminalBindingDao;
      }
    }
  }

  // Same lazy, once-only creation for the cashier session DAO.
  @Override
  public CashierSessionDao cashierSessionDao() {
    if (_cashierSessionDao != null) {
      return _cashierSessionDao;
    } else {
      synchronized(this) {
        if(_cashierSessionDao == null) {
          _cashierSessionDao = new CashierSessionDao_Impl(this);
        }
        return _cashierSessionDao;
      }
    }
  }

  // Same lazy, once-only creation for the signed close-of-day pack DAO.
  @Override
  public SignedCloseOfDayPackDao signedCloseOfDayPackDao() {
    if (_signedCloseOfDayPackDao != null) {
      return _signedCloseOfDayPackDao;
    } else {
      synchronized(this) {
        if(_signedCloseOfDayPackDao == null) {
          _signedCloseOfDayPackDao = new SignedCloseOfDayPackDao_Impl(this);
        }
        return _signedCloseOfDayPackDao;
      }
    }
  }

  // Same lazy, once-only creation for the sale DAO.
  @Override
  public SaleDao saleDao() {
    if (_saleDao != null) {
      return _saleDao;
    } else {
      synchronized(this) {
        if(_saleDao == null) {
          _saleDao = new SaleDao_Impl(this);
        }
        return _saleDao;
      }
    }
  }

  // Same lazy, once-only creation for the print job DAO.
  @Override
  public PrintJobDao printJobDao() {
    if (_printJobDao != null) {
      return _printJobDao;
    } else {
      synchronized(this) {
        if(_printJobDao == null) {
          _printJobDao = new PrintJobDao_Impl(this);
        }
        return _printJobDao;
      }
    }
  }

  // Same lazy, once-only creation for the sync job DAO.
  @Override
  public SyncJobDao syncJobDao() {
    if (_syncJobDao != null) {
      return _syncJobDao;
    } else {
      synchronized(this) {
        if(_syncJobDao == null) {
          _syncJobDao = new SyncJobDao_Impl(this);
        }
        return _syncJobDao;
      }
    }
  }

  // Same lazy, once-only creation for the catalog DAO.
  @Override
  public CatalogDao catalogDao() {
    if (_catalogDao != null) {
      return _catalogDao;
    } else {
      synchronized(this) {
        if(_catalogDao == null) {
          _catalogDao = new CatalogDao_Impl(this);
        }
        return _catalogDao;
      }
    }
  }

  // Same lazy, once-only creation for the override event DAO; like the others, it returns the
  // shared instance after the first call.
  @Override
  public OverrideEventDao overrideEventDao() {
    if (_overrideEventDao != null) {
      return _overrideEventDao;
    } else {
      synchronized(this) {
        if(_overrideEventDao == null) {
          _overrideEventDao = new OverrideEventDao_Impl(this);
        }
        return _overrideEventDao;
      }
    }
  }
}
