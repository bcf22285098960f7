/*
 * Stores, upserts and reads cash drawer action records in the `cash_drawer_actions` table of a
 * Room database, turning each entity field into a statement parameter and each cursor row back
 * into an entity. Writes go through three statement adapters that share one binding layout of 14
 * columns, and each write runs inside its own transaction on Room's coroutine executor. Reads look
 * up a single row by business event key, or stream the most recent rows as a Flow that re-queries
 * whenever the table changes. Enums are stored as their constant names, and Instants are stored as
 * the strings that the shared Converters instance produces.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CashDrawerActionDao_Impl implements CashDrawerActionDao {
  // The database that every adapter, transaction and query in this class runs against.
  private final RoomDatabase __db;

  // Uses INSERT OR IGNORE, so a row that breaks a uniqueness constraint is skipped instead of
  // raising an error.
  private final EntityInsertionAdapter<CashDrawerActionEntity> __insertionAdapterOfCashDrawerActionEntity;

  // A single instance turns Instant into String for binding and back again for reading, for both
  // timestamp columns.
  private final Converters __converters = new Converters();

  // Pairs a plain INSERT with an UPDATE keyed on action_id. Room tries the insert first and runs
  // the update only when the insert fails on a unique constraint.
  private final EntityUpsertionAdapter<CashDrawerActionEntity> __upsertionAdapterOfCashDrawerActionEntity;

  // Builds all the adapters once, so every later write reuses the same SQL and binding code.
  public CashDrawerActionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCashDrawerActionEntity = new EntityInsertionAdapter<CashDrawerActionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order fixes the parameter indexes 1 to 14 used by bind below. The order must
        // stay the same in this query, in the upsert's INSERT and in the UPDATE SET list.
        return "INSERT OR IGNORE INTO `cash_drawer_actions` (`action_id`,`business_event_key`,`reason`,`store_id`,`terminal_id`,`local_session_id`,`local_sale_id`,`remote_refund_id`,`status`,`printer_id`,`failure_code`,`safe_message`,`requested_at`,`completed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable string field is bound as NULL or as text. Reason and status are bound as
      // enum names, store and terminal ids as longs, and the timestamps as converter strings. For
      // example, status DEVICE_CONFIRMED is bound as the text "DEVICE_CONFIRMED" at index 9.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CashDrawerActionEntity entity) {
        if (entity.getActionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getActionId());
        }
        if (entity.getBusinessEventKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBusinessEventKey());
        }
        // Reason and status have no null check. A null value reaches a switch statement, which
        // throws NullPointerException, so the write fails before any SQL runs.
        statement.bindString(3, __CashDrawerActionReason_enumToString(entity.getReason()));
        // Store and terminal ids are primitive longs, so they are always bound as numbers and
        // never as NULL.
        statement.bindLong(4, entity.getStoreId());
        statement.bindLong(5, entity.getTerminalId());
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLocalSessionId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLocalSaleId());
        }
        if (entity.getRemoteRefundId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteRefundId());
        }
        statement.bindString(9, __CashDrawerActionStatus_enumToString(entity.getStatus()));
        if (entity.getPrinterId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPrinterId());
        }
        if (entity.getFailureCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFailureCode());
        }
        if (entity.getSafeMessage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSafeMessage());
        }
        // The converter can return null, for example when the Instant is null. In that case the
        // column is bound as NULL rather than as text.
        final String _tmp = __converters.fromInstant(entity.getRequestedAt());
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp);
        }
        final String _tmp_1 = __converters.fromInstant(entity.getCompletedAt());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
      }
    };
    // The insert half of the upsert uses plain INSERT instead of OR IGNORE. A conflict therefore
    // throws, and that exception is what makes the upsertion adapter fall back to the UPDATE.
    this.__upsertionAdapterOfCashDrawerActionEntity = new EntityUpsertionAdapter<CashDrawerActionEntity>(new EntityInsertionAdapter<CashDrawerActionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `cash_drawer_actions` (`action_id`,`business_event_key`,`reason`,`store_id`,`terminal_id`,`local_session_id`,`local_sale_id`,`remote_refund_id`,`status`,`printer_id`,`failure_code`,`safe_message`,`requested_at`,`completed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The binding matches the OR IGNORE adapter index for index, so both adapters write
      // identical column values.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CashDrawerActionEntity entity) {
        if (entity.getActionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getActionId());
        }
        if (entity.getBusinessEventKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBusinessEventKey());
        }
        statement.bindString(3, __CashDrawerActionReason_enumToString(entity.getReason()));
        statement.bindLong(4, entity.getStoreId());
        statement.bindLong(5, entity.getTerminalId());
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLocalSessionId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLocalSaleId());
        }
        if (entity.getRemoteRefundId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteRefundId());
        }
        statement.bindString(9, __CashDrawerActionStatus_enumToString(entity.getStatus()));
        if (entity.getPrinterId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPrinterId());
        }
        if (entity.getFailureCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFailureCode());
        }
        if (entity.getSafeMessage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSafeMessage());
        }
        final String _tmp = __converters.fromInstant(entity.getRequestedAt());
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp);
        }
        final String _tmp_1 = __converters.fromInstant(entity.getCompletedAt());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<CashDrawerActionEntity>(__db) {
      // This is the update half of the upsert. It runs only after the insert above has hit a
      // unique-constraint conflict.
      @Override
      @NonNull
      protected String createQuery() {
        // There are 15 parameters: the 14 SET values plus action_id in the WHERE clause. Because
        // action_id is also set to the same value it is matched on, the row keeps its key.
        return "UPDATE `cash_drawer_actions` SET `action_id` = ?,`business_event_key` = ?,`reason` = ?,`store_id` = ?,`terminal_id` = ?,`local_session_id` = ?,`local_sale_id` = ?,`remote_refund_id` = ?,`status` = ?,`printer_id` = ?,`failure_code` = ?,`safe_message` = ?,`requested_at` = ?,`completed_at` = ? WHERE `action_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CashDrawerActionEntity entity) {
        if (entity.getActionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getActionId());
        }
        if (entity.getBusinessEventKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBusinessEventKey());
        }
        statement.bindString(3, __CashDrawerActionReason_enumToString(entity.getReason()));
        statement.bindLong(4, entity.getStoreId());
        statement.bindLong(5, entity.getTerminalId());
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLocalSessionId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLocalSaleId());
        }
        if (entity.getRemoteRefundId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteRefundId());
        }
        statement.bindString(9, __CashDrawerActionStatus_enumToString(entity.getStatus()));
        if (entity.getPrinterId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPrinterId());
        }
        if (entity.getFailureCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFailureCode());
        }
        if (entity.getSafeMessage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSafeMessage());
        }
        final String _tmp = __converters.fromInstant(entity.getRequestedAt());
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp);
        }
        final String _tmp_1 = __converters.fromInstant(entity.getCompletedAt());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
        // Index 15 feeds the WHERE clause with the same actionId that was bound at index 1. A null
        // actionId here would match no row, because `= NULL` is never true in SQL.
        if (entity.getActionId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getActionId());
        }
      }
    });
  }

  // Suspends until the insert finishes and returns the new row id. When INSERT OR IGNORE skips a
  // conflicting row, SQLite reports no insert and the returned id is -1, not the id of the
  // existing row.
  @NonNull
  @Override
  public Object insert(@NonNull final CashDrawerActionEntity action,
      @NonNull final Continuation<? super Long> $completion) {
    // The true flag tells Room this work belongs to a transaction, so it runs on the executor Room
    // uses for writes.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @NonNull
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfCashDrawerActionEntity.insertAndReturnId(action);
          // The commit is marked only after the insert returns. If the insert throws,
          // endTransaction in the finally block rolls the transaction back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the action, or overwrites the existing row that has the same action_id, and completes
  // with Unit.
  @NonNull
  @Override
  public Object upsert(@NonNull final CashDrawerActionEntity action,
      @NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @NonNull
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Running inside one transaction means the failed insert and the following update commit
          // or roll back together.
          __upsertionAdapterOfCashDrawerActionEntity.upsert(action);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Completes with the first row whose business_event_key equals the argument, or with null when
  // there is none.
  @Nullable
  @Override
  public Object getByBusinessEventKey(@NonNull final String businessEventKey,
      @NonNull final Continuation<? super CashDrawerActionEntity> $completion) {
    // Without ORDER BY, if several rows share the key, SQLite decides which one LIMIT 1 returns.
    final String _sql = "SELECT * FROM cash_drawer_actions WHERE business_event_key = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL. Because `business_event_key = NULL` never matches in SQL, the
    // lookup then completes with null.
    if (businessEventKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, businessEventKey);
    }
    // Lets a cancelled coroutine interrupt the running query through Android's CancellationSignal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // False means the read runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CashDrawerActionEntity>() {
      @Override
      @Nullable
      public CashDrawerActionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of SELECT * does not matter. A missing column
          // makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "action_id");
          final int _cursorIndexOfBusinessEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "business_event_key");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
          final int _cursorIndexOfRemoteRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_refund_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_id");
          final int _cursorIndexOfFailureCode = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_code");
          final int _cursorIndexOfSafeMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "safe_message");
          final int _cursorIndexOfRequestedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_at");
          final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
          final CashDrawerActionEntity _result;
          // moveToFirst returns false on an empty cursor, which leads to the null result below.
          if (_cursor.moveToFirst()) {
            final String _tmpActionId;
            if (_cursor.isNull(_cursorIndexOfActionId)) {
              _tmpActionId = null;
            } else {
              _tmpActionId = _cursor.getString(_cursorIndexOfActionId);
            }
            final String _tmpBusinessEventKey;
            if (_cursor.isNull(_cursorIndexOfBusinessEventKey)) {
              _tmpBusinessEventKey = null;
            } else {
              _tmpBusinessEventKey = _cursor.getString(_cursorIndexOfBusinessEventKey);
            }
            final CashDrawerActionReason _tmpReason;
            // Reason is read without a null check. Text that matches no constant makes the
            // string-to-enum mapper throw IllegalArgumentException, which fails the whole lookup.
            _tmpReason = __CashDrawerActionReason_stringToEnum(_cursor.getString(_cursorIndexOfReason));
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final String _tmpLocalSaleId;
            if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
              _tmpLocalSaleId = null;
            } else {
              _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
            }
            final String _tmpRemoteRefundId;
            if (_cursor.isNull(_cursorIndexOfRemoteRefundId)) {
              _tmpRemoteRefundId = null;
            } else {
              _tmpRemoteRefundId = _cursor.getString(_cursorIndexOfRemoteRefundId);
            }
            final CashDrawerActionStatus _tmpStatus;
            _tmpStatus = __CashDrawerActionStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
            final String _tmpPrinterId;
            if (_cursor.isNull(_cursorIndexOfPrinterId)) {
              _tmpPrinterId = null;
            } else {
              _tmpPrinterId = _cursor.getString(_cursorIndexOfPrinterId);
            }
            final String _tmpFailureCode;
            if (_cursor.isNull(_cursorIndexOfFailureCode)) {
              _tmpFailureCode = null;
            } else {
              _tmpFailureCode = _cursor.getString(_cursorIndexOfFailureCode);
            }
            final String _tmpSafeMessage;
            if (_cursor.isNull(_cursorIndexOfSafeMessage)) {
              _tmpSafeMessage = null;
            } else {
              _tmpSafeMessage = _cursor.getString(_cursorIndexOfSafeMessage);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfRequestedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfRequestedAt);
            }
            // A NULL column reaches the converter as null, so the Instant it returns is whatever
            // the converter gives for null.
            final Instant _tmpRequestedAt = __converters.toInstant(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCompletedAt);
            }
            final Instant _tmpCompletedAt = __converters.toInstant(_tmp_1);
            // The arguments follow the entity constructor's parameter order, which is the same as
            // the table's column order.
            _result = new CashDrawerActionEntity(_tmpActionId,_tmpBusinessEventKey,_tmpReason,_tmpStoreId,_tmpTerminalId,_tmpLocalSessionId,_tmpLocalSaleId,_tmpRemoteRefundId,_tmpStatus,_tmpPrinterId,_tmpFailureCode,_tmpSafeMessage,_tmpRequestedAt,_tmpCompletedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The query runs only once, so both the cursor and the pooled statement are freed every
          // time.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the newest rows, up to limit of them, and emits again after each
  // change to cash_drawer_actions.
  @NonNull
  @Override
  public Flow<List<CashDrawerActionEntity>> observeRecent(final int limit) {
    // requested_at holds converter strings, so the order follows text comparison of those strings.
    // SQLite treats NULL as the smallest value, so rows without a timestamp come last in DESC
    // order.
    final String _sql = "SELECT * FROM cash_drawer_actions ORDER BY requested_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a long. In SQLite a limit of 0 yields an empty list and a negative
    // limit removes the cap.
    _statement.bindLong(_argIndex, limit);
    // Room watches the table names in this array and re-runs the callable whenever any of those
    // tables is invalidated.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"cash_drawer_actions"}, new Callable<List<CashDrawerActionEntity>>() {
      @Override
      @NonNull
      public List<CashDrawerActionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "action_id");
          final int _cursorIndexOfBusinessEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "business_event_key");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
          final int _cursorIndexOfRemoteRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_refund_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_id");
          final int _cursorIndexOfFailureCode = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_code");
          final int _cursorIndexOfSafeMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "safe_message");
          final int _cursorIndexOfRequestedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_at");
          final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
          // The list is sized to the row count up front, so adding rows never needs to grow it.
          final List<CashDrawerActionEntity> _result = new ArrayList<CashDrawerActionEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row. An empty
          // cursor yields an empty list, never null.
          while (_cursor.moveToNext()) {
            final CashDrawerActionEntity _item;
            final String _tmpActionId;
            if (_cursor.isNull(_cursorIndexOfActionId)) {
              _tmpActionId = null;
            } else {
              _tmpActionId = _cursor.getString(_cursorIndexOfActionId);
            }
            final String _tmpBusinessEventKey;
            if (_cursor.isNull(_cursorIndexOfBusinessEventKey)) {
              _tmpBusinessEventKey = null;
            } else {
              _tmpBusinessEventKey = _cursor.getString(_cursorIndexOfBusinessEventKey);
            }
            final CashDrawerActionReason _tmpReason;
            _tmpReason = __CashDrawerActionReason_stringToEnum(_cursor.getString(_cursorIndexOfReason));
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final String _tmpLocalSaleId;
            if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
              _tmpLocalSaleId = null;
            } else {
              _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
            }
            final String _tmpRemoteRefundId;
            if (_cursor.isNull(_cursorIndexOfRemoteRefundId)) {
              _tmpRemoteRefundId = null;
            } else {
              _tmpRemoteRefundId = _cursor.getString(_cursorIndexOfRemoteRefundId);
            }
            final CashDrawerActionStatus _tmpStatus;
            _tmpStatus = __CashDrawerActionStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
            final String _tmpPrinterId;
            if (_cursor.isNull(_cursorIndexOfPrinterId)) {
              _tmpPrinterId = null;
            } else {
              _tmpPrinterId = _cursor.getString(_cursorIndexOfPrinterId);
            }
            final String _tmpFailureCode;
            if (_cursor.isNull(_cursorIndexOfFailureCode)) {
              _tmpFailureCode = null;
            } else {
              _tmpFailureCode = _cursor.getString(_cursorIndexOfFailureCode);
            }
            final String _tmpSafeMessage;
            if (_cursor.isNull(_cursorIndexOfSafeMessage)) {
              _tmpSafeMessage = null;
            } else {
              _tmpSafeMessage = _cursor.getString(_cursorIndexOfSafeMessage);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfRequestedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfRequestedAt);
            }
            final Instant _tmpRequestedAt = __converters.toInstant(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCompletedAt);
            }
            final Instant _tmpCompletedAt = __converters.toInstant(_tmp_1);
            _item = new CashDrawerActionEntity(_tmpActionId,_tmpBusinessEventKey,_tmpReason,_tmpStoreId,_tmpTerminalId,_tmpLocalSessionId,_tmpLocalSaleId,_tmpRemoteRefundId,_tmpStatus,_tmpPrinterId,_tmpFailureCode,_tmpSafeMessage,_tmpRequestedAt,_tmpCompletedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the same statement is executed again on each
          // re-query.
          _cursor.close();
        }
      }

      // The pooled statement is released when this callable is garbage collected, which is after
      // the Flow can no longer re-run it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list, so no converters have to be supplied from outside. Converters is
  // created directly as a field instead.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each reason to its own constant name. The default branch is reached only by a constant
  // that has no case here.
  private String __CashDrawerActionReason_enumToString(@NonNull final CashDrawerActionReason _value) {
    switch (_value) {
      case CASH_SALE: return "CASH_SALE";
      case CASH_REFUND: return "CASH_REFUND";
      case SUPERVISOR_NO_SALE: return "SUPERVISOR_NO_SALE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps each of the four statuses to its own constant name, the same text that the reverse mapper
  // below expects.
  private String __CashDrawerActionStatus_enumToString(@NonNull final CashDrawerActionStatus _value) {
    switch (_value) {
      case REQUESTED: return "REQUESTED";
      case DEVICE_CONFIRMED: return "DEVICE_CONFIRMED";
      case SENT_UNCONFIRMED: return "SENT_UNCONFIRMED";
      case FAILED: return "FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive. For example, "cash_sale" or a name with trailing spaces
  // throws IllegalArgumentException.
  private CashDrawerActionReason __CashDrawerActionReason_stringToEnum(
      @NonNull final String _value) {
    switch (_value) {
      case "CASH_SALE": return CashDrawerActionReason.CASH_SALE;
      case "CASH_REFUND": return CashDrawerActionReason.CASH_REFUND;
      case "SUPERVISOR_NO_SALE": return CashDrawerActionReason.SUPERVISOR_NO_SALE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Turns stored status text back into a constant. Any text outside the four cases throws, which
  // fails the read it belongs to.
  private CashDrawerActionStatus __CashDrawerActionStatus_stringToEnum(
      @NonNull final String _value) {
    switch (_value) {
      case "REQUESTED": return CashDrawerActionStatus.REQUESTED;
      case "DEVICE_CONFIRMED": return CashDrawerActionStatus.DEVICE_CONFIRMED;
      case "SENT_UNCONFIRMED": return CashDrawerActionStatus.SENT_UNCONFIRMED;
      case "FAILED": return CashDrawerActionStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
