/*
 * Reads and writes three tables, catalog_items, catalog_barcodes and supervisor_profiles, through
 * Room as suspend functions and one Flow. Writes go through CoroutinesRoom.execute in a write
 * transaction: three per-store DELETE statements that are compiled once and reused, and three
 * upsert adapters that try an INSERT and fall back to an UPDATE keyed on the row's local id. Reads
 * build a RoomSQLiteQuery, bind the arguments, run it through Room's coroutine support and turn
 * each cursor row into an entity with a private mapper for each table. One Converters instance
 * turns BigDecimal and Instant values into text on the way in and back on the way out. Each method
 * commits on its own, and no method here groups several writes into one transaction.
 */
package com.garleza.pos.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the local catalog: catalog_items, their catalog_barcodes (which cascade
 * from the item) and the store's supervisor_profiles. Rows are upserted by their local ids.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDao_Impl implements CatalogDao {
  // The database that every statement and query runs against. Transactions begin and end on it,
  // and the Flow learns about table changes through it.
  private final RoomDatabase __db;

  // One Converters instance shared by all six bind methods and the three cursor mappers. A value
  // written through fromBigDecimal or fromInstant is therefore read back by the matching
  // toBigDecimal or toInstant of the same object.
  private final Converters __converters = new Converters();

  // Pairs the catalog_items INSERT adapter with its UPDATE adapter, both built in the constructor,
  // so that one upsert call can use either statement for each entity.
  private final EntityUpsertionAdapter<CatalogItemEntity> __upsertionAdapterOfCatalogItemEntity;

  // The same pairing for catalog_barcodes, keyed on local_barcode_id.
  private final EntityUpsertionAdapter<CatalogBarcodeEntity> __upsertionAdapterOfCatalogBarcodeEntity;

  // The same pairing for supervisor_profiles, keyed on local_supervisor_id.
  private final EntityUpsertionAdapter<SupervisorProfileEntity> __upsertionAdapterOfSupervisorProfileEntity;

  // Compiles its DELETE once and hands it out through acquire. Every acquire must be matched by a
  // release, as the delete methods do in finally blocks, so the next call can reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCatalogForStore;

  // DELETE for catalog_barcodes, filtered by the barcode table's own store_id column.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBarcodesForStore;

  // DELETE for supervisor_profiles, filtered by store_id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSupervisorsForStore;

  // Only builds objects: the three DELETE statements first, then the three upsert adapters. No SQL
  // runs here, and each statement is compiled when it is first acquired.
  public CatalogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteCatalogForStore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every item row of one store. Rows of other stores keep their data, and a store
        // with no rows deletes nothing without error.
        final String _query = "DELETE FROM catalog_items WHERE store_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBarcodesForStore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM catalog_barcodes WHERE store_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSupervisorsForStore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM supervisor_profiles WHERE store_id = ?";
        return _query;
      }
    };
    // On upsert, Room's EntityUpsertionAdapter tries this INSERT first. When SQLite rejects the
    // INSERT for a unique-constraint conflict, the adapter runs the UPDATE below for the same
    // entity instead. Any other exception is rethrown to the caller.
    this.__upsertionAdapterOfCatalogItemEntity = new EntityUpsertionAdapter<CatalogItemEntity>(new EntityInsertionAdapter<CatalogItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seventeen placeholders, in the same order as bind indices 1 to 17 below. Adding or
        // moving a column means changing the column list, the placeholder count and every bind
        // index together, here and in the UPDATE.
        return "INSERT INTO `catalog_items` (`local_catalog_id`,`store_id`,`item_id`,`sku`,`item_name`,`description`,`image_url`,`primary_barcode`,`tax_group`,`unit_of_measure`,`unit_price`,`quantity_on_hand`,`currency`,`price_source`,`open_price_allowed`,`active`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CatalogItemEntity entity) {
        // Each nullable text property follows this pattern: SQL NULL when the property is null,
        // otherwise the string as given.
        if (entity.getLocalCatalogId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalCatalogId());
        }
        // store_id and item_id come from primitive longs, so they always bind as integers and
        // never as NULL.
        statement.bindLong(2, entity.getStoreId());
        statement.bindLong(3, entity.getItemId());
        if (entity.getSku() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSku());
        }
        if (entity.getItemName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getItemName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImageUrl());
        }
        if (entity.getPrimaryBarcode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPrimaryBarcode());
        }
        if (entity.getTaxGroup() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTaxGroup());
        }
        if (entity.getUnitOfMeasure() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUnitOfMeasure());
        }
        // Price is stored as the text that Converters makes from the BigDecimal, not as a SQL
        // number. Whenever the converter returns null, the column gets NULL.
        final String _tmp = __converters.fromBigDecimal(entity.getUnitPrice());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        // Quantity on hand uses the same BigDecimal-to-text conversion as the price, so both
        // columns read back through toBigDecimal.
        final String _tmp_1 = __converters.fromBigDecimal(entity.getQuantityOnHand());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCurrency());
        }
        if (entity.getPriceSource() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getPriceSource());
        }
        // Booleans are stored as integers. For example, openPriceAllowed true binds 1 and false
        // binds 0; active below works the same way.
        final int _tmp_2 = entity.getOpenPriceAllowed() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        final int _tmp_3 = entity.getActive() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // updated_at holds the text that Converters makes from the Instant, and NULL whenever that
        // conversion returns null.
        final String _tmp_4 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_4);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<CatalogItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites all seventeen columns, the key included, on the row whose local_catalog_id
        // matches. The upsert runs it only after the INSERT hit a unique conflict.
        return "UPDATE `catalog_items` SET `local_catalog_id` = ?,`store_id` = ?,`item_id` = ?,`sku` = ?,`item_name` = ?,`description` = ?,`image_url` = ?,`primary_barcode` = ?,`tax_group` = ?,`unit_of_measure` = ?,`unit_price` = ?,`quantity_on_hand` = ?,`currency` = ?,`price_source` = ?,`open_price_allowed` = ?,`active` = ?,`updated_at` = ? WHERE `local_catalog_id` = ?";
      }

      // Binds indices 1 to 17 exactly as the INSERT does, then binds the local id once more at 18
      // for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CatalogItemEntity entity) {
        if (entity.getLocalCatalogId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalCatalogId());
        }
        statement.bindLong(2, entity.getStoreId());
        statement.bindLong(3, entity.getItemId());
        if (entity.getSku() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSku());
        }
        if (entity.getItemName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getItemName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImageUrl());
        }
        if (entity.getPrimaryBarcode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPrimaryBarcode());
        }
        if (entity.getTaxGroup() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTaxGroup());
        }
        if (entity.getUnitOfMeasure() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUnitOfMeasure());
        }
        final String _tmp = __converters.fromBigDecimal(entity.getUnitPrice());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getQuantityOnHand());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCurrency());
        }
        if (entity.getPriceSource() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getPriceSource());
        }
        final int _tmp_2 = entity.getOpenPriceAllowed() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        final int _tmp_3 = entity.getActive() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        final String _tmp_4 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_4);
        }
        // Parameter 18 is the WHERE key. With a null local id the clause compares against NULL,
        // which is never true, so no row is updated.
        if (entity.getLocalCatalogId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getLocalCatalogId());
        }
      }
    });
    // Barcode upserts key on local_barcode_id. local_catalog_id, store_id and item_id are written
    // as the entity holds them, and this code does not check that the referenced item row exists.
    this.__upsertionAdapterOfCatalogBarcodeEntity = new EntityUpsertionAdapter<CatalogBarcodeEntity>(new EntityInsertionAdapter<CatalogBarcodeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Six placeholders, matching bind indices 1 to 6 below.
        return "INSERT INTO `catalog_barcodes` (`local_barcode_id`,`local_catalog_id`,`store_id`,`item_id`,`barcode`,`is_primary`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CatalogBarcodeEntity entity) {
        if (entity.getLocalBarcodeId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalBarcodeId());
        }
        if (entity.getLocalCatalogId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalCatalogId());
        }
        statement.bindLong(3, entity.getStoreId());
        statement.bindLong(4, entity.getItemId());
        if (entity.getBarcode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBarcode());
        }
        // is_primary is stored as 1 or 0 and read back as true for any nonzero value.
        final int _tmp = entity.isPrimary() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    }, new EntityDeletionOrUpdateAdapter<CatalogBarcodeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seven parameters: the six SET values, then local_barcode_id again for the WHERE clause.
        return "UPDATE `catalog_barcodes` SET `local_barcode_id` = ?,`local_catalog_id` = ?,`store_id` = ?,`item_id` = ?,`barcode` = ?,`is_primary` = ? WHERE `local_barcode_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CatalogBarcodeEntity entity) {
        if (entity.getLocalBarcodeId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalBarcodeId());
        }
        if (entity.getLocalCatalogId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalCatalogId());
        }
        statement.bindLong(3, entity.getStoreId());
        statement.bindLong(4, entity.getItemId());
        if (entity.getBarcode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBarcode());
        }
        final int _tmp = entity.isPrimary() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // Parameter 7 repeats the local barcode id as the WHERE key; a null id updates no row.
        if (entity.getLocalBarcodeId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLocalBarcodeId());
        }
      }
    });
    // Supervisor upserts key on local_supervisor_id. pin_hash is bound exactly as the entity holds
    // it, and pin_updated_at as Converters text.
    this.__upsertionAdapterOfSupervisorProfileEntity = new EntityUpsertionAdapter<SupervisorProfileEntity>(new EntityInsertionAdapter<SupervisorProfileEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Eight placeholders, matching bind indices 1 to 8 below.
        return "INSERT INTO `supervisor_profiles` (`local_supervisor_id`,`store_id`,`user_profile_id`,`username`,`display_name`,`role`,`pin_hash`,`pin_updated_at`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SupervisorProfileEntity entity) {
        if (entity.getLocalSupervisorId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalSupervisorId());
        }
        statement.bindLong(2, entity.getStoreId());
        // user_profile_id is a primitive long and always binds as an integer.
        statement.bindLong(3, entity.getUserProfileId());
        if (entity.getUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getRole() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRole());
        }
        if (entity.getPinHash() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPinHash());
        }
        final String _tmp = __converters.fromInstant(entity.getPinUpdatedAt());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SupervisorProfileEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Nine parameters: the eight SET values, then local_supervisor_id for the WHERE clause.
        return "UPDATE `supervisor_profiles` SET `local_supervisor_id` = ?,`store_id` = ?,`user_profile_id` = ?,`username` = ?,`display_name` = ?,`role` = ?,`pin_hash` = ?,`pin_updated_at` = ? WHERE `local_supervisor_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SupervisorProfileEntity entity) {
        if (entity.getLocalSupervisorId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalSupervisorId());
        }
        statement.bindLong(2, entity.getStoreId());
        statement.bindLong(3, entity.getUserProfileId());
        if (entity.getUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        if (entity.getRole() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRole());
        }
        if (entity.getPinHash() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPinHash());
        }
        final String _tmp = __converters.fromInstant(entity.getPinUpdatedAt());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        // Parameter 9 is the WHERE key, bound from the same id as parameter 1.
        if (entity.getLocalSupervisorId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLocalSupervisorId());
        }
      }
    });
  }

  // Deletes all catalog_items rows for storeId in one write transaction. Only this table is
  // touched; barcodes and supervisors are cleared by their own methods, each committing
  // separately.
  @Override
  public Object deleteCatalogForStore(final long storeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts. The outer finally
        // releases it even if the delete or the transaction throws, so it can be handed out again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCatalogForStore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, storeId);
        try {
          // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
          // rolls the delete back, leaving the table unchanged.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteCatalogForStore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same shape as deleteCatalogForStore, but for catalog_barcodes. It matches barcode rows by
  // their own store_id, so it does not rely on any link to catalog_items.
  @Override
  public Object deleteBarcodesForStore(final long storeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired here and released in the outer finally below, whatever the outcome.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBarcodesForStore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, storeId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteBarcodesForStore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same shape again, for supervisor_profiles: one DELETE by store_id in its own committed
  // transaction.
  @Override
  public Object deleteSupervisorsForStore(final long storeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired here and released in the outer finally below, whatever the outcome.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSupervisorsForStore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, storeId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSupervisorsForStore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Upserts the whole list inside one transaction. If any entity throws anything other than the
  // handled unique conflict, the transaction rolls back and none of the list is kept. For example,
  // two items where one has a new local id and one an existing local id give one INSERT and one
  // UPDATE. An empty list commits an empty transaction.
  @Override
  public Object upsertCatalogItems(final List<CatalogItemEntity> items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction is what groups the per-entity INSERT or UPDATE statements into
        // a single commit.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfCatalogItemEntity.upsert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same all-or-nothing transaction for barcodes. A barcode whose local id already exists is
  // updated in place rather than duplicated.
  @Override
  public Object upsertCatalogBarcodes(final List<CatalogBarcodeEntity> barcodes, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfCatalogBarcodeEntity.upsert(barcodes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same all-or-nothing transaction for supervisor profiles, keyed on local_supervisor_id.
  @Override
  public Object upsertSupervisorProfiles(final List<SupervisorProfileEntity> profiles, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfSupervisorProfileEntity.upsert(profiles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The store's catalog by item name; catalog_items has no `name` column, item_name is the name.
  @Override
  public Flow<List<CatalogItemEntity>> observeCatalog(final long storeId) {
    // SQLite orders NULL below every value in ascending order, so items with a NULL item_name come
    // first.
    final String _sql = "SELECT * FROM catalog_items WHERE store_id = ? ORDER BY item_name ASC";
    // This query object lives as long as the Flow because the callable below reruns it. It is
    // released in finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    // createFlow reruns the callable and emits a fresh list each time catalog_items is reported
    // changed, for example after upsertCatalogItems or deleteCatalogForStore commits. Writes to
    // the other two tables do not trigger it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"catalog_items"}, new Callable<List<CatalogItemEntity>>() {
      @Override
      @NonNull
      public List<CatalogItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count. A store with no items yields an empty list,
          // never null.
          final List<CatalogItemEntity> _result = new ArrayList<CatalogItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbCatalogItemEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs only when the callable object is garbage-collected, which is what finally frees the
      // long-lived query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One placeholder per id; an empty list gives `IN ()`, which SQLite accepts and matches nothing.
  @Override
  public Object getCatalogItemsByIds(final List<String> catalogIds,
      final Continuation<? super List<CatalogItemEntity>> $completion) {
    // The SQL text is built on each call because its length depends on the list. For example,
    // three ids give `... IN (?,?,?)` with three arguments bound at indices 1 to 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM catalog_items WHERE local_catalog_id IN (");
    final int _inputSize = catalogIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // SQLite caps how many bound parameters one statement may carry, so a list longer than that
    // cap makes this query fail rather than return partial results.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind in list order starting at 1. A null id binds NULL, which IN never matches. A
    // repeated id still returns its row only once.
    for (String _item : catalogIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // There is no ORDER BY, so rows come back in no promised order and need not follow catalogIds.
    // Ids with no row are simply missing from the result.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CatalogItemEntity>>() {
      @Override
      @NonNull
      public List<CatalogItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CatalogItemEntity> _result = new ArrayList<CatalogItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbCatalogItemEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, unlike the Flow's query, which must survive reruns.
          _statement.release();
        }
      }
    }, $completion);
  }

  // catalog_items has no item code column, so the id is matched on item_id alone.
  @Override
  public Object getCatalogItem(final long storeId, final long itemId, final Continuation<? super CatalogItemEntity> $completion) {
    // LIMIT 1 with no ORDER BY: if several rows share the same store and item id, which one is
    // returned is not fixed.
    final String _sql = "SELECT * FROM catalog_items WHERE store_id = ? AND item_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, itemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CatalogItemEntity>() {
      @Override
      @Nullable
      public CatalogItemEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CatalogItemEntity _result;
          // No matching row gives null, for example item 42 in a store that holds no item 42.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comGarlezaPosDbCatalogItemEntity(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findBarcodes(final long storeId, final String barcode, final Continuation<? super List<CatalogBarcodeEntity>> $completion) {
    // There is no LIMIT, so one barcode that appears on several rows in a store returns every one
    // of them. An unknown barcode gives an empty list.
    final String _sql = "SELECT * FROM catalog_barcodes WHERE store_id = ? AND barcode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    _argIndex = 2;
    // A null barcode binds NULL. Since `barcode = NULL` is never true, the result is then an empty
    // list.
    if (barcode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, barcode);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CatalogBarcodeEntity>>() {
      @Override
      @NonNull
      public List<CatalogBarcodeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CatalogBarcodeEntity> _result = new ArrayList<CatalogBarcodeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbCatalogBarcodeEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // supervisor_profiles has no active flag or employee id: the query text is matched on username.
  @Override
  public Object findSupervisorByUsername(final long storeId, final String query, final Continuation<? super SupervisorProfileEntity> $completion) {
    // An exact equality match on username under the column's collation, restricted to one store.
    // LIMIT 1 keeps a single row even if the username repeats.
    final String _sql = "SELECT * FROM supervisor_profiles WHERE store_id = ? AND username = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    _argIndex = 2;
    // A null query binds NULL, matches nothing and so returns null.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SupervisorProfileEntity>() {
      @Override
      @Nullable
      public SupervisorProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final SupervisorProfileEntity _result;
          // Null when no supervisor in that store has the given username.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comGarlezaPosDbSupervisorProfileEntity(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Maps the cursor's current row to a CatalogItemEntity. Columns are looked up by name, so any
  // SELECT that returns every column of catalog_items can use it.
  @NonNull
  private CatalogItemEntity __entityCursorConverter_comGarlezaPosDbCatalogItemEntity(@NonNull final Cursor _cursor) {
    // Column indices are looked up on each call, so once for every row in the lists above.
    // getColumnIndexOrThrow throws if a column is absent from the result set.
    final int _cursorIndexOfLocalCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_catalog_id");
    final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
    final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
    final int _cursorIndexOfPrimaryBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_barcode");
    final int _cursorIndexOfTaxGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group");
    final int _cursorIndexOfUnitOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_measure");
    final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
    final int _cursorIndexOfQuantityOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity_on_hand");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
    final int _cursorIndexOfPriceSource = CursorUtil.getColumnIndexOrThrow(_cursor, "price_source");
    final int _cursorIndexOfOpenPriceAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "open_price_allowed");
    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
    final CatalogItemEntity _entity;
    final String _tmpLocalCatalogId;
    if (_cursor.isNull(_cursorIndexOfLocalCatalogId)) {
      _tmpLocalCatalogId = null;
    } else {
      _tmpLocalCatalogId = _cursor.getString(_cursorIndexOfLocalCatalogId);
    }
    final long _tmpStoreId;
    // store_id and item_id are read as longs with no null check, matching the primitive binds used
    // on write.
    _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
    final long _tmpItemId;
    _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
    final String _tmpSku;
    if (_cursor.isNull(_cursorIndexOfSku)) {
      _tmpSku = null;
    } else {
      _tmpSku = _cursor.getString(_cursorIndexOfSku);
    }
    final String _tmpItemName;
    if (_cursor.isNull(_cursorIndexOfItemName)) {
      _tmpItemName = null;
    } else {
      _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
    }
    final String _tmpDescription;
    if (_cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpImageUrl;
    if (_cursor.isNull(_cursorIndexOfImageUrl)) {
      _tmpImageUrl = null;
    } else {
      _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
    }
    final String _tmpPrimaryBarcode;
    if (_cursor.isNull(_cursorIndexOfPrimaryBarcode)) {
      _tmpPrimaryBarcode = null;
    } else {
      _tmpPrimaryBarcode = _cursor.getString(_cursorIndexOfPrimaryBarcode);
    }
    final String _tmpTaxGroup;
    if (_cursor.isNull(_cursorIndexOfTaxGroup)) {
      _tmpTaxGroup = null;
    } else {
      _tmpTaxGroup = _cursor.getString(_cursorIndexOfTaxGroup);
    }
    final String _tmpUnitOfMeasure;
    if (_cursor.isNull(_cursorIndexOfUnitOfMeasure)) {
      _tmpUnitOfMeasure = null;
    } else {
      _tmpUnitOfMeasure = _cursor.getString(_cursorIndexOfUnitOfMeasure);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfUnitPrice)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfUnitPrice);
    }
    // The stored text, or null for a NULL column, goes through the same Converters used when
    // writing, so the value read back is the one the write converter received.
    final BigDecimal _tmpUnitPrice = __converters.toBigDecimal(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfQuantityOnHand)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfQuantityOnHand);
    }
    // Quantity on hand is decoded the same way as the price.
    final BigDecimal _tmpQuantityOnHand = __converters.toBigDecimal(_tmp_1);
    final String _tmpCurrency;
    if (_cursor.isNull(_cursorIndexOfCurrency)) {
      _tmpCurrency = null;
    } else {
      _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
    }
    final String _tmpPriceSource;
    if (_cursor.isNull(_cursorIndexOfPriceSource)) {
      _tmpPriceSource = null;
    } else {
      _tmpPriceSource = _cursor.getString(_cursorIndexOfPriceSource);
    }
    final boolean _tmpOpenPriceAllowed;
    final int _tmp_2;
    _tmp_2 = _cursor.getInt(_cursorIndexOfOpenPriceAllowed);
    // Any nonzero integer reads as true, so 1 and 2 both give true and only 0 gives false; active
    // below follows the same rule.
    _tmpOpenPriceAllowed = _tmp_2 != 0;
    final boolean _tmpActive;
    final int _tmp_3;
    _tmp_3 = _cursor.getInt(_cursorIndexOfActive);
    _tmpActive = _tmp_3 != 0;
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
    }
    // updated_at text, or null, is turned back into an Instant by the same converter pair used in
    // bind.
    final Instant _tmpUpdatedAt = __converters.toInstant(_tmp_4);
    // Arguments are passed by position and must stay in the order of the entity constructor's
    // parameters. Two adjacent String or BigDecimal arguments that were swapped would still
    // compile.
    _entity = new CatalogItemEntity(_tmpLocalCatalogId,_tmpStoreId,_tmpItemId,_tmpSku,_tmpItemName,_tmpDescription,_tmpImageUrl,_tmpPrimaryBarcode,_tmpTaxGroup,_tmpUnitOfMeasure,_tmpUnitPrice,_tmpQuantityOnHand,_tmpCurrency,_tmpPriceSource,_tmpOpenPriceAllowed,_tmpActive,_tmpUpdatedAt);
    return _entity;
  }

  // Maps the cursor's current row to a CatalogBarcodeEntity. Columns are looked up by name, so any
  // SELECT that returns every column of catalog_barcodes can use it.
  @NonNull
  private CatalogBarcodeEntity __entityCursorConverter_comGarlezaPosDbCatalogBarcodeEntity(@NonNull final Cursor _cursor) {
    // Looked up on each call, so once per row in findBarcodes. It throws if a column is missing.
    final int _cursorIndexOfLocalBarcodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_barcode_id");
    final int _cursorIndexOfLocalCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_catalog_id");
    final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
    final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
    final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
    final CatalogBarcodeEntity _entity;
    final String _tmpLocalBarcodeId;
    if (_cursor.isNull(_cursorIndexOfLocalBarcodeId)) {
      _tmpLocalBarcodeId = null;
    } else {
      _tmpLocalBarcodeId = _cursor.getString(_cursorIndexOfLocalBarcodeId);
    }
    final String _tmpLocalCatalogId;
    if (_cursor.isNull(_cursorIndexOfLocalCatalogId)) {
      _tmpLocalCatalogId = null;
    } else {
      _tmpLocalCatalogId = _cursor.getString(_cursorIndexOfLocalCatalogId);
    }
    final long _tmpStoreId;
    // store_id and item_id are read without a null check.
    _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
    final long _tmpItemId;
    _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
    final String _tmpBarcode;
    if (_cursor.isNull(_cursorIndexOfBarcode)) {
      _tmpBarcode = null;
    } else {
      _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
    }
    final boolean _tmpIsPrimary;
    final int _tmp;
    _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
    // is_primary is true for any nonzero stored value.
    _tmpIsPrimary = _tmp != 0;
    // Positional constructor call; the argument order must match CatalogBarcodeEntity's
    // parameters.
    _entity = new CatalogBarcodeEntity(_tmpLocalBarcodeId,_tmpLocalCatalogId,_tmpStoreId,_tmpItemId,_tmpBarcode,_tmpIsPrimary);
    return _entity;
  }

  // Maps the cursor's current row to a SupervisorProfileEntity. Columns are looked up by name, so any
  // SELECT that returns every column of supervisor_profiles can use it.
  @NonNull
  private SupervisorProfileEntity __entityCursorConverter_comGarlezaPosDbSupervisorProfileEntity(@NonNull final Cursor _cursor) {
    // Column indices are looked up on each call, and a missing column throws.
    final int _cursorIndexOfLocalSupervisorId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_supervisor_id");
    final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
    final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
    final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
    final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
    final int _cursorIndexOfPinHash = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_hash");
    final int _cursorIndexOfPinUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_updated_at");
    final SupervisorProfileEntity _entity;
    final String _tmpLocalSupervisorId;
    if (_cursor.isNull(_cursorIndexOfLocalSupervisorId)) {
      _tmpLocalSupervisorId = null;
    } else {
      _tmpLocalSupervisorId = _cursor.getString(_cursorIndexOfLocalSupervisorId);
    }
    final long _tmpStoreId;
    _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
    final long _tmpUserProfileId;
    // user_profile_id is read as a long without a null check, matching its primitive bind.
    _tmpUserProfileId = _cursor.getLong(_cursorIndexOfUserProfileId);
    final String _tmpUsername;
    if (_cursor.isNull(_cursorIndexOfUsername)) {
      _tmpUsername = null;
    } else {
      _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
    }
    final String _tmpDisplayName;
    if (_cursor.isNull(_cursorIndexOfDisplayName)) {
      _tmpDisplayName = null;
    } else {
      _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
    }
    final String _tmpRole;
    if (_cursor.isNull(_cursorIndexOfRole)) {
      _tmpRole = null;
    } else {
      _tmpRole = _cursor.getString(_cursorIndexOfRole);
    }
    final String _tmpPinHash;
    if (_cursor.isNull(_cursorIndexOfPinHash)) {
      _tmpPinHash = null;
    } else {
      _tmpPinHash = _cursor.getString(_cursorIndexOfPinHash);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfPinUpdatedAt)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfPinUpdatedAt);
    }
    // pin_updated_at text, or null, is decoded by the same converter used on write.
    final Instant _tmpPinUpdatedAt = __converters.toInstant(_tmp);
    // Positional constructor call; the order must match SupervisorProfileEntity's parameters.
    _entity = new SupervisorProfileEntity(_tmpLocalSupervisorId,_tmpStoreId,_tmpUserProfileId,_tmpUsername,_tmpDisplayName,_tmpRole,_tmpPinHash,_tmpPinUpdatedAt);
    return _entity;
  }

  // Returns an empty list because the only converter used, Converters, is created inside this
  // class with new, so nothing has to be supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
