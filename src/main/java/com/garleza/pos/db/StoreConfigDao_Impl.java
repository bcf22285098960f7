/*
 * Maps store configuration records between the `stores` SQLite table and StoreConfigEntity
 * objects, offering a bulk delete, a batch upsert, a live name-sorted list, a row count and a
 * lookup by store id. Each write runs as a suspend call through Room's coroutine helpers inside
 * its own transaction, so a failure partway through leaves the table as it was. Writes fill
 * positional SQL parameters from the entity's getters, and reads rebuild each entity column by
 * column, turning 0/1 integers back into booleans and the stored last-sync string back into an
 * Instant through the shared Converters instance. The observing query is tied to the `stores`
 * table, so committed writes such as the delete and upsert here make it emit again.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements the StoreConfigDao contract against one RoomDatabase; every query and adapter below
 * runs against that same database handle.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreConfigDao_Impl implements StoreConfigDao {
  // Database handle that owns the transactions, the invalidation tracking used by the observed
  // query, and the connections each call runs on.
  private final RoomDatabase __db;

  // Pairs an insert adapter with an update adapter: Room's upsertion adapter tries the INSERT
  // first and, on a unique-constraint conflict, runs the UPDATE for that entity instead.
  private final EntityUpsertionAdapter<StoreConfigEntity> __upsertionAdapterOfStoreConfigEntity;

  // Single Converters instance shared by the write binders and the cursor readers, so an Instant
  // written as text is read back by the matching toInstant call.
  private final Converters __converters = new Converters();

  // Reusable compiled DELETE statement; callers must acquire it before use and release it
  // afterwards so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStores;

  // Builds the shared delete statement and the upsert adapter pair once; they hold only SQL text
  // and bind logic, so every later call reuses them.
  public StoreConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The query text is created lazily by SharedSQLiteStatement when the statement is first
    // compiled, not here.
    this.__preparedStmtOfDeleteAllStores = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row in `stores` is removed regardless of organization or
        // store id.
        final String _query = "DELETE FROM stores";
        return _query;
      }
    };
    // The first adapter supplies the INSERT used on the normal path; the second supplies the
    // UPDATE used when that insert hits an existing key.
    this.__upsertionAdapterOfStoreConfigEntity = new EntityUpsertionAdapter<StoreConfigEntity>(new EntityInsertionAdapter<StoreConfigEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order here fixes the parameter positions 1 to 21 that bind() fills; adding or
        // reordering a column means changing both this list and every bind index below.
        return "INSERT INTO `stores` (`store_id`,`organization_id`,`store_name`,`store_code`,`store_alias`,`city`,`region`,`operating_profile_configured`,`operating_profile_version`,`country_code`,`currency_code`,`locale_tag`,`time_zone`,`fiscalization_mode`,`customer_app_provider_code`,`customer_app_pending_cancellation_supported`,`mobile_money_provider_code`,`card_present_provider_code`,`fiscalization_provider_code`,`receipt_delivery_provider_code`,`last_synced_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Maps one entity onto the 21 INSERT placeholders; nullable text and number fields become
      // SQL NULL instead of being passed to bindString or bindLong, which do not accept null.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StoreConfigEntity entity) {
        // Store and organization ids are primitive longs on the entity, so they are always bound
        // and never NULL.
        statement.bindLong(1, entity.getStoreId());
        statement.bindLong(2, entity.getOrganizationId());
        // Same null check repeats for each nullable text column: a null getter result binds NULL,
        // anything else binds the string as is.
        if (entity.getStoreName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getStoreName());
        }
        if (entity.getStoreCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStoreCode());
        }
        if (entity.getStoreAlias() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStoreAlias());
        }
        if (entity.getCity() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCity());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRegion());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers treat any
        // non-zero value as true.
        statement.bindLong(8, entity.getOperatingProfileConfigured() ? 1L : 0L);
        // The version is a boxed Long, so a missing version is stored as NULL rather than as 0.
        if (entity.getOperatingProfileVersion() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getOperatingProfileVersion());
        }
        if (entity.getCountryCode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCountryCode());
        }
        if (entity.getCurrencyCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCurrencyCode());
        }
        if (entity.getLocaleTag() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLocaleTag());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTimeZone());
        }
        if (entity.getFiscalizationMode() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFiscalizationMode());
        }
        if (entity.getCustomerAppProviderCode() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCustomerAppProviderCode());
        }
        statement.bindLong(16, entity.getCustomerAppPendingCancellationSupported() ? 1L : 0L);
        if (entity.getMobileMoneyProviderCode() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getMobileMoneyProviderCode());
        }
        if (entity.getCardPresentProviderCode() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCardPresentProviderCode());
        }
        if (entity.getFiscalizationProviderCode() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getFiscalizationProviderCode());
        }
        if (entity.getReceiptDeliveryProviderCode() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getReceiptDeliveryProviderCode());
        }
        // The timestamp goes through the converter first; if the converter yields null, the column
        // is written as NULL.
        final String _tmp = __converters.fromInstant(entity.getLastSyncedAt());
        if (_tmp == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<StoreConfigEntity>(__db) {
      // Fallback used by the upsert path when the INSERT collides with an existing row.
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all 21 columns, including store_id itself, then matches the row by store_id through
        // a 22nd placeholder.
        return "UPDATE `stores` SET `store_id` = ?,`organization_id` = ?,`store_name` = ?,`store_code` = ?,`store_alias` = ?,`city` = ?,`region` = ?,`operating_profile_configured` = ?,`operating_profile_version` = ?,`country_code` = ?,`currency_code` = ?,`locale_tag` = ?,`time_zone` = ?,`fiscalization_mode` = ?,`customer_app_provider_code` = ?,`customer_app_pending_cancellation_supported` = ?,`mobile_money_provider_code` = ?,`card_present_provider_code` = ?,`fiscalization_provider_code` = ?,`receipt_delivery_provider_code` = ?,`last_synced_at` = ? WHERE `store_id` = ?";
      }

      // Binds the same 21 values in the same order as the insert binder, then adds the key for the
      // WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StoreConfigEntity entity) {
        // Positions 1 to 21 must line up with the SET list in the UPDATE text above; a mismatch
        // would silently write values into the wrong columns.
        statement.bindLong(1, entity.getStoreId());
        statement.bindLong(2, entity.getOrganizationId());
        if (entity.getStoreName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getStoreName());
        }
        if (entity.getStoreCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStoreCode());
        }
        if (entity.getStoreAlias() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStoreAlias());
        }
        if (entity.getCity() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCity());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRegion());
        }
        statement.bindLong(8, entity.getOperatingProfileConfigured() ? 1L : 0L);
        if (entity.getOperatingProfileVersion() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getOperatingProfileVersion());
        }
        if (entity.getCountryCode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCountryCode());
        }
        if (entity.getCurrencyCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCurrencyCode());
        }
        if (entity.getLocaleTag() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLocaleTag());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTimeZone());
        }
        if (entity.getFiscalizationMode() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFiscalizationMode());
        }
        if (entity.getCustomerAppProviderCode() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCustomerAppProviderCode());
        }
        statement.bindLong(16, entity.getCustomerAppPendingCancellationSupported() ? 1L : 0L);
        if (entity.getMobileMoneyProviderCode() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getMobileMoneyProviderCode());
        }
        if (entity.getCardPresentProviderCode() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCardPresentProviderCode());
        }
        if (entity.getFiscalizationProviderCode() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getFiscalizationProviderCode());
        }
        if (entity.getReceiptDeliveryProviderCode() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getReceiptDeliveryProviderCode());
        }
        final String _tmp = __converters.fromInstant(entity.getLastSyncedAt());
        if (_tmp == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp);
        }
        // Position 22 feeds the WHERE clause, so the row is found by the entity's own store id;
        // with 5 as the id, it updates the row whose store_id is 5 and rewrites store_id to the
        // same 5.
        statement.bindLong(22, entity.getStoreId());
      }
    });
  }

  // Suspends until every row is deleted; the true flag makes Room run the callable as a
  // transaction-bound write.
  @Override
  public Object deleteAllStores(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared compiled statement; concurrent callers get a separate statement while
        // this one is held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStores.acquire();
        try {
          // Opening the transaction inside the acquire block keeps the release in the outer
          // finally even if beginTransaction throws.
          __db.beginTransaction();
          try {
            // The affected-row count returned here is not used; the method only signals
            // completion.
            _stmt.executeUpdateDelete();
            // Marks the work for commit; if executeUpdateDelete throws, this is skipped and
            // endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to the shared slot after the transaction has ended, whether it
          // committed or failed.
          __preparedStmtOfDeleteAllStores.release(_stmt);
        }
      }
    }, $completion);
  }

  // Suspends until the whole list is written; an empty list opens and commits an empty
  // transaction.
  @Override
  public Object upsertStores(final List<StoreConfigEntity> stores,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the batch as a write transaction on Room's coroutine path, so observers
    // see either all of the stores or none of them.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Walks the list one entity at a time, inserting each and falling back to the update on
          // a key conflict; if any entity throws, the commit below is skipped and the batch is
          // rolled back.
          __upsertionAdapterOfStoreConfigEntity.upsert(stores);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a cold Flow that runs the query when collected and again whenever the `stores` table
  // is invalidated; it does not suspend.
  @Override
  public Flow<List<StoreConfigEntity>> observeStores() {
    // The explicit column list fixes each column's position, which lets the reader use indices 0
    // to 20 directly; ORDER BY store_name ASC puts NULL names first, as SQLite sorts NULL before
    // any text.
    final String _sql = "SELECT `stores`.`store_id` AS `store_id`, `stores`.`organization_id` AS `organization_id`, `stores`.`store_name` AS `store_name`, `stores`.`store_code` AS `store_code`, `stores`.`store_alias` AS `store_alias`, `stores`.`city` AS `city`, `stores`.`region` AS `region`, `stores`.`operating_profile_configured` AS `operating_profile_configured`, `stores`.`operating_profile_version` AS `operating_profile_version`, `stores`.`country_code` AS `country_code`, `stores`.`currency_code` AS `currency_code`, `stores`.`locale_tag` AS `locale_tag`, `stores`.`time_zone` AS `time_zone`, `stores`.`fiscalization_mode` AS `fiscalization_mode`, `stores`.`customer_app_provider_code` AS `customer_app_provider_code`, `stores`.`customer_app_pending_cancellation_supported` AS `customer_app_pending_cancellation_supported`, `stores`.`mobile_money_provider_code` AS `mobile_money_provider_code`, `stores`.`card_present_provider_code` AS `card_present_provider_code`, `stores`.`fiscalization_provider_code` AS `fiscalization_provider_code`, `stores`.`receipt_delivery_provider_code` AS `receipt_delivery_provider_code`, `stores`.`last_synced_at` AS `last_synced_at` FROM stores ORDER BY store_name ASC";
    // Zero bind arguments; the one statement is reused for every re-run of the flow instead of
    // being rebuilt.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means no transaction wrapper; the table array tells Room's invalidation tracker which
    // writes should re-run the callable.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"stores"}, new Callable<List<StoreConfigEntity>>() {
      @Override
      @NonNull
      public List<StoreConfigEntity> call() throws Exception {
        // Each run opens a fresh cursor on the same statement; the null cancellation signal means
        // a single run cannot be interrupted midway.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from the row count so the list does not grow while filling; zero rows gives an
          // empty list, never null.
          final List<StoreConfigEntity> _result = new ArrayList<StoreConfigEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreConfigEntity _item;
            final long _tmpStoreId;
            // Positions here follow the SELECT list: 0 is store_id, 20 is last_synced_at.
            _tmpStoreId = _cursor.getLong(0);
            final long _tmpOrganizationId;
            _tmpOrganizationId = _cursor.getLong(1);
            final String _tmpStoreName;
            if (_cursor.isNull(2)) {
              _tmpStoreName = null;
            } else {
              _tmpStoreName = _cursor.getString(2);
            }
            final String _tmpStoreCode;
            if (_cursor.isNull(3)) {
              _tmpStoreCode = null;
            } else {
              _tmpStoreCode = _cursor.getString(3);
            }
            final String _tmpStoreAlias;
            if (_cursor.isNull(4)) {
              _tmpStoreAlias = null;
            } else {
              _tmpStoreAlias = _cursor.getString(4);
            }
            final String _tmpCity;
            if (_cursor.isNull(5)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(5);
            }
            final String _tmpRegion;
            if (_cursor.isNull(6)) {
              _tmpRegion = null;
            } else {
              _tmpRegion = _cursor.getString(6);
            }
            final boolean _tmpOperatingProfileConfigured;
            final int _tmp;
            _tmp = _cursor.getInt(7);
            // Any non-zero integer counts as true, so a stored 1 gives true and a stored 0 gives
            // false.
            _tmpOperatingProfileConfigured = _tmp != 0;
            final Long _tmpOperatingProfileVersion;
            if (_cursor.isNull(8)) {
              _tmpOperatingProfileVersion = null;
            } else {
              _tmpOperatingProfileVersion = _cursor.getLong(8);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(9)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(9);
            }
            final String _tmpCurrencyCode;
            if (_cursor.isNull(10)) {
              _tmpCurrencyCode = null;
            } else {
              _tmpCurrencyCode = _cursor.getString(10);
            }
            final String _tmpLocaleTag;
            if (_cursor.isNull(11)) {
              _tmpLocaleTag = null;
            } else {
              _tmpLocaleTag = _cursor.getString(11);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(12)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(12);
            }
            final String _tmpFiscalizationMode;
            if (_cursor.isNull(13)) {
              _tmpFiscalizationMode = null;
            } else {
              _tmpFiscalizationMode = _cursor.getString(13);
            }
            final String _tmpCustomerAppProviderCode;
            if (_cursor.isNull(14)) {
              _tmpCustomerAppProviderCode = null;
            } else {
              _tmpCustomerAppProviderCode = _cursor.getString(14);
            }
            final boolean _tmpCustomerAppPendingCancellationSupported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(15);
            _tmpCustomerAppPendingCancellationSupported = _tmp_1 != 0;
            final String _tmpMobileMoneyProviderCode;
            if (_cursor.isNull(16)) {
              _tmpMobileMoneyProviderCode = null;
            } else {
              _tmpMobileMoneyProviderCode = _cursor.getString(16);
            }
            final String _tmpCardPresentProviderCode;
            if (_cursor.isNull(17)) {
              _tmpCardPresentProviderCode = null;
            } else {
              _tmpCardPresentProviderCode = _cursor.getString(17);
            }
            final String _tmpFiscalizationProviderCode;
            if (_cursor.isNull(18)) {
              _tmpFiscalizationProviderCode = null;
            } else {
              _tmpFiscalizationProviderCode = _cursor.getString(18);
            }
            final String _tmpReceiptDeliveryProviderCode;
            if (_cursor.isNull(19)) {
              _tmpReceiptDeliveryProviderCode = null;
            } else {
              _tmpReceiptDeliveryProviderCode = _cursor.getString(19);
            }
            final String _tmp_2;
            if (_cursor.isNull(20)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(20);
            }
            final Instant _tmpLastSyncedAt;
            // The converter receives null for an empty timestamp column, so the Instant's
            // nullability depends on how toInstant treats null.
            _tmpLastSyncedAt = __converters.toInstant(_tmp_2);
            // Constructor arguments follow the same 21-column order as the SELECT list and the
            // binders.
            _item = new StoreConfigEntity(_tmpStoreId,_tmpOrganizationId,_tmpStoreName,_tmpStoreCode,_tmpStoreAlias,_tmpCity,_tmpRegion,_tmpOperatingProfileConfigured,_tmpOperatingProfileVersion,_tmpCountryCode,_tmpCurrencyCode,_tmpLocaleTag,_tmpTimeZone,_tmpFiscalizationMode,_tmpCustomerAppProviderCode,_tmpCustomerAppPendingCancellationSupported,_tmpMobileMoneyProviderCode,_tmpCardPresentProviderCode,_tmpFiscalizationProviderCode,_tmpReceiptDeliveryProviderCode,_tmpLastSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes this run's cursor only; the statement stays open for the next emission.
          _cursor.close();
        }
      }

      // Returns the pooled statement only when the callable itself is garbage collected, since
      // every flow emission reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends and resumes with the number of rows in `stores`.
  @Override
  public Object countStores(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM stores";
    // The pooled query is used for one call only and is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even for an empty table, so an empty table gives 0; the null
          // branches only apply if no row or a NULL value comes back.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after the cursor is closed, since the cursor reads through
          // it.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspends and resumes with the matching store, or null when no row has that id.
  @Override
  public Object getStore(final long storeId, final Continuation<? super StoreConfigEntity> $completion) {
    // LIMIT 1 stops after the first match; store_id is also the UPDATE key above, so there is at
    // most one row per id.
    final String _sql = "SELECT * FROM stores WHERE store_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Room query arguments are numbered from 1, so the id fills the single placeholder.
    _statement.bindLong(_argIndex, storeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StoreConfigEntity>() {
      @Override
      @Nullable
      public StoreConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves column order to the table definition, so each index is looked up by
          // name; a missing column throws here instead of reading the wrong data.
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "store_name");
          final int _cursorIndexOfStoreCode = CursorUtil.getColumnIndexOrThrow(_cursor, "store_code");
          final int _cursorIndexOfStoreAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "store_alias");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfOperatingProfileConfigured = CursorUtil.getColumnIndexOrThrow(_cursor, "operating_profile_configured");
          final int _cursorIndexOfOperatingProfileVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "operating_profile_version");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_code");
          final int _cursorIndexOfLocaleTag = CursorUtil.getColumnIndexOrThrow(_cursor, "locale_tag");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
          final int _cursorIndexOfFiscalizationMode = CursorUtil.getColumnIndexOrThrow(_cursor, "fiscalization_mode");
          final int _cursorIndexOfCustomerAppProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_app_provider_code");
          final int _cursorIndexOfCustomerAppPendingCancellationSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_app_pending_cancellation_supported");
          final int _cursorIndexOfMobileMoneyProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_money_provider_code");
          final int _cursorIndexOfCardPresentProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_present_provider_code");
          final int _cursorIndexOfFiscalizationProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fiscalization_provider_code");
          final int _cursorIndexOfReceiptDeliveryProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt_delivery_provider_code");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_synced_at");
          final StoreConfigEntity _result;
          // A cursor with no rows skips the mapping and leaves the result null.
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpOrganizationId;
            _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            final String _tmpStoreName;
            if (_cursor.isNull(_cursorIndexOfStoreName)) {
              _tmpStoreName = null;
            } else {
              _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
            }
            final String _tmpStoreCode;
            if (_cursor.isNull(_cursorIndexOfStoreCode)) {
              _tmpStoreCode = null;
            } else {
              _tmpStoreCode = _cursor.getString(_cursorIndexOfStoreCode);
            }
            final String _tmpStoreAlias;
            if (_cursor.isNull(_cursorIndexOfStoreAlias)) {
              _tmpStoreAlias = null;
            } else {
              _tmpStoreAlias = _cursor.getString(_cursorIndexOfStoreAlias);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpRegion;
            if (_cursor.isNull(_cursorIndexOfRegion)) {
              _tmpRegion = null;
            } else {
              _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            }
            final boolean _tmpOperatingProfileConfigured;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOperatingProfileConfigured);
            _tmpOperatingProfileConfigured = _tmp != 0;
            final Long _tmpOperatingProfileVersion;
            if (_cursor.isNull(_cursorIndexOfOperatingProfileVersion)) {
              _tmpOperatingProfileVersion = null;
            } else {
              _tmpOperatingProfileVersion = _cursor.getLong(_cursorIndexOfOperatingProfileVersion);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
              _tmpCurrencyCode = null;
            } else {
              _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
            }
            final String _tmpLocaleTag;
            if (_cursor.isNull(_cursorIndexOfLocaleTag)) {
              _tmpLocaleTag = null;
            } else {
              _tmpLocaleTag = _cursor.getString(_cursorIndexOfLocaleTag);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpFiscalizationMode;
            if (_cursor.isNull(_cursorIndexOfFiscalizationMode)) {
              _tmpFiscalizationMode = null;
            } else {
              _tmpFiscalizationMode = _cursor.getString(_cursorIndexOfFiscalizationMode);
            }
            final String _tmpCustomerAppProviderCode;
            if (_cursor.isNull(_cursorIndexOfCustomerAppProviderCode)) {
              _tmpCustomerAppProviderCode = null;
            } else {
              _tmpCustomerAppProviderCode = _cursor.getString(_cursorIndexOfCustomerAppProviderCode);
            }
            final boolean _tmpCustomerAppPendingCancellationSupported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCustomerAppPendingCancellationSupported);
            _tmpCustomerAppPendingCancellationSupported = _tmp_1 != 0;
            final String _tmpMobileMoneyProviderCode;
            if (_cursor.isNull(_cursorIndexOfMobileMoneyProviderCode)) {
              _tmpMobileMoneyProviderCode = null;
            } else {
              _tmpMobileMoneyProviderCode = _cursor.getString(_cursorIndexOfMobileMoneyProviderCode);
            }
            final String _tmpCardPresentProviderCode;
            if (_cursor.isNull(_cursorIndexOfCardPresentProviderCode)) {
              _tmpCardPresentProviderCode = null;
            } else {
              _tmpCardPresentProviderCode = _cursor.getString(_cursorIndexOfCardPresentProviderCode);
            }
            final String _tmpFiscalizationProviderCode;
            if (_cursor.isNull(_cursorIndexOfFiscalizationProviderCode)) {
              _tmpFiscalizationProviderCode = null;
            } else {
              _tmpFiscalizationProviderCode = _cursor.getString(_cursorIndexOfFiscalizationProviderCode);
            }
            final String _tmpReceiptDeliveryProviderCode;
            if (_cursor.isNull(_cursorIndexOfReceiptDeliveryProviderCode)) {
              _tmpReceiptDeliveryProviderCode = null;
            } else {
              _tmpReceiptDeliveryProviderCode = _cursor.getString(_cursorIndexOfReceiptDeliveryProviderCode);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfLastSyncedAt);
            }
            final Instant _tmpLastSyncedAt;
            _tmpLastSyncedAt = __converters.toInstant(_tmp_2);
            _result = new StoreConfigEntity(_tmpStoreId,_tmpOrganizationId,_tmpStoreName,_tmpStoreCode,_tmpStoreAlias,_tmpCity,_tmpRegion,_tmpOperatingProfileConfigured,_tmpOperatingProfileVersion,_tmpCountryCode,_tmpCurrencyCode,_tmpLocaleTag,_tmpTimeZone,_tmpFiscalizationMode,_tmpCustomerAppProviderCode,_tmpCustomerAppPendingCancellationSupported,_tmpMobileMoneyProviderCode,_tmpCardPresentProviderCode,_tmpFiscalizationProviderCode,_tmpReceiptDeliveryProviderCode,_tmpLastSyncedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and statement are both freed even if mapping throws, so the pooled statement is
          // not lost.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports an empty list of extra converter classes that the database must supply; the Converters
  // used above is created directly by this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
