/*
 * Stores CashierSessionEntity objects in the cashier_sessions table and reads them back through
 * Room. Writes are an upsert and a bulk terminal reassignment; reads are single-row lookups and
 * two live Flow streams. Each write and one-shot read is wrapped in CoroutinesRoom.execute, so the
 * Kotlin caller suspends while the database work runs. The observe methods instead return Flows
 * that Room re-queries whenever cashier_sessions is written. One shared Converters instance turns
 * BigDecimal amounts, Instant timestamps and LocalSyncState into text on the way in and back on
 * the way out. The binders' positions must therefore match their column lists, and every reader
 * must pass the 17 values to the entity constructor in the same order.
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
 * Implements CashierSessionDao on top of one RoomDatabase. Each method that takes a Continuation
 * is the Java side of a Kotlin suspend function, so it returns Object: either the finished result
 * or the coroutine suspension marker produced by CoroutinesRoom.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CashierSessionDao_Impl implements CashierSessionDao {
  // Database that every statement, cursor and transaction in this class runs against. It is also
  // handed to the shared statement and both adapter halves so they compile their SQL against this
  // same database.
  private final RoomDatabase __db;

  // Single converter instance used by both adapter binders and all five row readers. Amounts,
  // timestamps and sync state pass through it as strings in both directions, so changing its
  // string forms changes what rows already on disk parse back into.
  private final Converters __converters = new Converters();

  // Pairs an INSERT adapter with an UPDATE adapter keyed on local_session_id. Room's upsert tries
  // the insert first and runs the update only when the insert fails on a uniqueness conflict, so
  // upsertSession needs no lookup before writing.
  private final EntityUpsertionAdapter<CashierSessionEntity> __upsertionAdapterOfCashierSessionEntity;

  // Reusable compiled UPDATE used by reassignTerminalId. Each acquire hands out the cached
  // statement, or a new one if the cached one is in use, and must be followed by a release so the
  // cache becomes free again.
  private final SharedSQLiteStatement __preparedStmtOfReassignTerminalId;

  // Builds the shared statement and the upsert adapter once per DAO instance. Both only hold SQL
  // text and binding logic at this point and compile the SQL when they are first acquired.
  public CashierSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfReassignTerminalId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The first placeholder takes the new terminal id and the second takes the old one;
        // reassignTerminalId binds them in exactly that order.
        final String _query = "UPDATE cashier_sessions SET terminal_id = ? WHERE terminal_id = ?";
        return _query;
      }
    };
    // Insert half of the upsert, which binds all 17 columns in the order of its INSERT column
    // list.
    this.__upsertionAdapterOfCashierSessionEntity = new EntityUpsertionAdapter<CashierSessionEntity>(new EntityInsertionAdapter<CashierSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no conflict clause, so an insert that breaks a uniqueness constraint
        // throws. That exception is what lets the upsertion adapter switch to the update half
        // below.
        return "INSERT INTO `cashier_sessions` (`local_session_id`,`remote_session_id`,`remote_session_ref`,`session_ref`,`store_id`,`terminal_id`,`cashier_id`,`cashier_name`,`status`,`currency`,`opening_float`,`expected_cash`,`closing_cash`,`variance`,`opened_at`,`closed_at`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity to placeholders 1 to 17. Every nullable field is checked before binding,
      // because bindString and bindLong take non-null values, and an absent value must become SQL
      // NULL instead.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CashierSessionEntity entity) {
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(1);
        } else {
          // A non-null local id is bound as text at position 1, matching local_session_id, the
          // first entry in the column list.
          statement.bindString(1, entity.getLocalSessionId());
        }
        if (entity.getRemoteSessionId() == null) {
          statement.bindNull(2);
        } else {
          // remote_session_id is a Long wrapper. It is unboxed for bindLong only after the null
          // check, which avoids a NullPointerException for sessions that have no remote id yet.
          statement.bindLong(2, entity.getRemoteSessionId());
        }
        if (entity.getRemoteSessionRef() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRemoteSessionRef());
        }
        if (entity.getSessionRef() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSessionRef());
        }
        // store_id and terminal_id come from primitive getters, so these two columns always
        // receive a number and never NULL.
        statement.bindLong(5, entity.getStoreId());
        statement.bindLong(6, entity.getTerminalId());
        if (entity.getCashierId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getCashierId());
        }
        if (entity.getCashierName() == null) {
          statement.bindNull(8);
        } else {
          // cashier_name, status and currency are stored as plain text exactly as the entity holds
          // them; nothing here normalises case or trims values.
          statement.bindString(8, entity.getCashierName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStatus());
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCurrency());
        }
        // Money amounts go through fromBigDecimal and are bound as text. This stores exactly the
        // digits the converter produced rather than a floating-point value.
        final String _tmp = __converters.fromBigDecimal(entity.getOpeningFloat());
        // A null from the converter is bound as SQL NULL instead of being passed to bindString.
        // The same pattern repeats for each converted column below.
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        // expected_cash uses the same conversion as opening_float, so all four amount columns
        // share one textual format.
        final String _tmp_1 = __converters.fromBigDecimal(entity.getExpectedCash());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getClosingCash());
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_2);
        }
        final String _tmp_3 = __converters.fromBigDecimal(entity.getVariance());
        if (_tmp_3 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_3);
        }
        // Timestamps are stored as whatever text fromInstant produces. The ORDER BY opened_at
        // clauses in the read queries compare these stored strings.
        final String _tmp_4 = __converters.fromInstant(entity.getOpenedAt());
        if (_tmp_4 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_4);
        }
        // closed_at may be absent on a session that is still open; a null conversion result leaves
        // the column NULL.
        final String _tmp_5 = __converters.fromInstant(entity.getClosedAt());
        if (_tmp_5 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_5);
        }
        // Sync state is stored in the converter's string form. toLocalSyncState on the read side
        // must accept every string this produces, or rows will not read back.
        final String _tmp_6 = __converters.fromLocalSyncState(entity.getSyncState());
        if (_tmp_6 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_6);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<CashierSessionEntity>(__db) {
      // Update half of the upsert: the same 17 bindings as the insert fill the SET list, plus an
      // 18th placeholder for the WHERE key.
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, including local_session_id itself, is overwritten from the entity, and the
        // row is chosen by local_session_id. An upsert therefore replaces the whole stored row
        // rather than merging in only the non-null fields.
        return "UPDATE `cashier_sessions` SET `local_session_id` = ?,`remote_session_id` = ?,`remote_session_ref` = ?,`session_ref` = ?,`store_id` = ?,`terminal_id` = ?,`cashier_id` = ?,`cashier_name` = ?,`status` = ?,`currency` = ?,`opening_float` = ?,`expected_cash` = ?,`closing_cash` = ?,`variance` = ?,`opened_at` = ?,`closed_at` = ?,`sync_state` = ? WHERE `local_session_id` = ?";
      }

      // Mirrors the insert binder for positions 1 to 17. When a column is added, both binders must
      // be extended in step, or inserts and updates will write different columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CashierSessionEntity entity) {
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalSessionId());
        }
        if (entity.getRemoteSessionId() == null) {
          statement.bindNull(2);
        } else {
          // As in the insert binder, the remote id is bound only when present, so a fallback
          // update can also clear a previously stored remote id to NULL.
          statement.bindLong(2, entity.getRemoteSessionId());
        }
        if (entity.getRemoteSessionRef() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRemoteSessionRef());
        }
        if (entity.getSessionRef() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSessionRef());
        }
        // The two primitive ids are again always bound, so an update can move a session to another
        // store or terminal.
        statement.bindLong(5, entity.getStoreId());
        statement.bindLong(6, entity.getTerminalId());
        if (entity.getCashierId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getCashierId());
        }
        if (entity.getCashierName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCashierName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStatus());
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCurrency());
        }
        // The amounts go through the same converter calls as in the insert, so a row reads the
        // same whether it was first inserted or later updated.
        final String _tmp = __converters.fromBigDecimal(entity.getOpeningFloat());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getExpectedCash());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getClosingCash());
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_2);
        }
        final String _tmp_3 = __converters.fromBigDecimal(entity.getVariance());
        if (_tmp_3 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_3);
        }
        // opened_at is rewritten on every update too. Passing an entity with a different opened_at
        // therefore changes where the session sorts in observeSessions.
        final String _tmp_4 = __converters.fromInstant(entity.getOpenedAt());
        if (_tmp_4 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_4);
        }
        final String _tmp_5 = __converters.fromInstant(entity.getClosedAt());
        if (_tmp_5 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_5);
        }
        // The sync state written by an update is whatever the entity carries; the stored value is
        // not kept when the entity holds a different one.
        final String _tmp_6 = __converters.fromLocalSyncState(entity.getSyncState());
        if (_tmp_6 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_6);
        }
        // Position 18 fills the WHERE clause with the same local id bound at position 1. The
        // update therefore touches only the row whose key equals the entity's own. For a null id,
        // "local_session_id = NULL" matches no row in SQL, so nothing is updated.
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getLocalSessionId());
        }
      }
    });
  }

  // Moves every session row from one terminal id to another with a single UPDATE. For example,
  // with old 3 and new 7, all rows with terminal_id 3 become 7 and rows on other terminals are
  // untouched. If no row has the old id, nothing changes, and if the two ids are equal the
  // matching rows are rewritten unchanged.
  @Override
  public Object reassignTerminalId(final long oldTerminalId, final long newTerminalId,
      final Continuation<? super Unit> $completion) {
    // The true flag marks this as transactional work, so Room runs the callable in its transaction
    // context rather than on the plain query path.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before binding. The release in the outer finally runs even if
        // beginTransaction or the update throws, so the cached statement is never left checked
        // out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfReassignTerminalId.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the SET value (the new id) and placeholder 2 is the WHERE value (the
        // old id). Swapping them would move rows in the opposite direction.
        _stmt.bindLong(_argIndex, newTerminalId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, oldTerminalId);
        try {
          // An explicit transaction wraps the single UPDATE so that the change commits as a unit.
          // Room's invalidation tracker is notified when the transaction ends, which makes the
          // observe flows re-query.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            // Without setTransactionSuccessful, endTransaction rolls the update back. It is called
            // only after executeUpdateDelete returns, so an exception discards the change. The
            // affected-row count is not reported to the caller.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfReassignTerminalId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Inserts the session, or replaces the stored row that has the same local_session_id when the
  // insert conflicts.
  @Override
  public Object upsertSession(final CashierSessionEntity session,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction covers both the insert attempt and any fallback update. If either
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back, so the table
        // is left as it was.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfCashierSessionEntity.upsert(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the first OPEN session for a terminal has been read, then returns it, or
  // returns null when the terminal has none.
  @Override
  public Object getOpenSessionForTerminal(final long terminalId,
      final Continuation<? super CashierSessionEntity> $completion) {
    // status is compared with the literal 'OPEN'. If several rows for the same terminal are OPEN,
    // LIMIT 1 returns whichever one SQLite yields first, because there is no ORDER BY.
    final String _sql = "SELECT * FROM cashier_sessions WHERE terminal_id = ? AND status = 'OPEN' LIMIT 1";
    // Pooled query object with one argument slot. It is bound here, before the callable runs, and
    // released in the callable's finally after this single use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, terminalId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means this is a plain read that is not run inside a transaction. The
    // cancellation signal is handed to execute along with the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CashierSessionEntity>() {
      @Override
      @Nullable
      public CashierSessionEntity call() throws Exception {
        // DBUtil.query runs the bound statement. The false argument asks for the cursor as
        // returned, without copying it into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because the query uses SELECT *. A renamed or dropped
          // column makes getColumnIndexOrThrow throw instead of silently reading the wrong field.
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfCashierId = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_id");
          final int _cursorIndexOfCashierName = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOpeningFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_float");
          final int _cursorIndexOfExpectedCash = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_cash");
          final int _cursorIndexOfClosingCash = CursorUtil.getColumnIndexOrThrow(_cursor, "closing_cash");
          final int _cursorIndexOfVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "variance");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
          final CashierSessionEntity _result;
          // moveToFirst is false on an empty result, which is how a terminal with no open session
          // yields null instead of an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalSessionId;
            // Each nullable column is tested with isNull first. Cursor getters give
            // implementation-defined results for NULL, and this check keeps absent values as null
            // rather than 0 or an empty string.
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            // store_id and terminal_id are read without a null check, matching the primitive long
            // parameters of the entity constructor.
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            // Amount text goes back through toBigDecimal. The raw string is null whenever the
            // column is NULL, and the resulting value for that case is whatever Converters
            // returns.
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            // Timestamps are rebuilt from their stored text by toInstant, which is the reverse of
            // fromInstant in the binders.
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            // The sync-state string is mapped back to LocalSyncState. A value the converter cannot
            // map makes this read behave however toLocalSyncState handles it.
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            // Constructor arguments follow the table's column order. Reordering the entity's
            // constructor parameters must be matched here and in the four other readers.
            _result = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
          } else {
            // No row matched, so the method resumes its caller with null.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, so both are freed even
          // when mapping throws. The query object must not be touched after this release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same lookup as getOpenSessionForTerminal, but as a Flow. It emits the current OPEN session or
  // null, then emits again after each write to cashier_sessions.
  @Override
  public Flow<CashierSessionEntity> observeOpenSessionForTerminal(final long terminalId) {
    final String _sql = "SELECT * FROM cashier_sessions WHERE terminal_id = ? AND status = 'OPEN' LIMIT 1";
    // Bound once here and reused for every re-query of the flow, which is why it is not released
    // at the end of each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, terminalId);
    // The table array tells Room which invalidations re-run the callable. Any write to
    // cashier_sessions triggers a new query, including writes to other terminals' rows.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"cashier_sessions"}, new Callable<CashierSessionEntity>() {
      @Override
      @Nullable
      public CashierSessionEntity call() throws Exception {
        // Each emission opens a fresh cursor on the same bound query, so every emitted value
        // reflects the table at the time of that run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfCashierId = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_id");
          final int _cursorIndexOfCashierName = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOpeningFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_float");
          final int _cursorIndexOfExpectedCash = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_cash");
          final int _cursorIndexOfClosingCash = CursorUtil.getColumnIndexOrThrow(_cursor, "closing_cash");
          final int _cursorIndexOfVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "variance");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
          final CashierSessionEntity _result;
          // Emits null whenever the terminal has no row with status 'OPEN', for example after its
          // session's status is changed to something else.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            // The mapping is the same as in the one-shot reader, so both paths build identical
            // entities from the same row.
            _result = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object stays alive across emissions.
          _cursor.close();
        }
      }

      // The pooled query is released when the garbage collector finalizes the callable, because
      // the flow may call the callable any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one session by its local id and returns null when no row has that id.
  @Override
  public Object getSession(final String localSessionId,
      final Continuation<? super CashierSessionEntity> $completion) {
    final String _sql = "SELECT * FROM cashier_sessions WHERE local_session_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because "= NULL" never matches in SQL, that case returns
    // null rather than a session whose id is missing.
    if (localSessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localSessionId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CashierSessionEntity>() {
      @Override
      @Nullable
      public CashierSessionEntity call() throws Exception {
        // Same cursor handling as the terminal lookup: no copy and a single forward read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfCashierId = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_id");
          final int _cursorIndexOfCashierName = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOpeningFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_float");
          final int _cursorIndexOfExpectedCash = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_cash");
          final int _cursorIndexOfClosingCash = CursorUtil.getColumnIndexOrThrow(_cursor, "closing_cash");
          final int _cursorIndexOfVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "variance");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
          final CashierSessionEntity _result;
          // LIMIT 1 allows at most one row, so a single moveToFirst is enough.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            // The entity is built only after every column has been read and converted, so a
            // converter exception leaves no partly filled result.
            _result = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Freed in finally just as in the other one-shot readers; each call acquires its own
          // pooled query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds the session stored under a remote reference and returns null when no local row carries
  // that reference.
  @Override
  public Object getSessionByRemoteRef(final String remoteSessionRef,
      final Continuation<? super CashierSessionEntity> $completion) {
    final String _sql = "SELECT * FROM cashier_sessions WHERE remote_session_ref = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Same NULL rule as getSession: a null reference never matches, so rows that have no remote
    // reference cannot be found this way.
    if (remoteSessionRef == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteSessionRef);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CashierSessionEntity>() {
      @Override
      @Nullable
      public CashierSessionEntity call() throws Exception {
        // Runs the remote-reference query once on a cursor that is not copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfCashierId = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_id");
          final int _cursorIndexOfCashierName = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOpeningFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_float");
          final int _cursorIndexOfExpectedCash = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_cash");
          final int _cursorIndexOfClosingCash = CursorUtil.getColumnIndexOrThrow(_cursor, "closing_cash");
          final int _cursorIndexOfVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "variance");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
          final CashierSessionEntity _result;
          // If more than one row shares the reference, only the first row SQLite returns is
          // mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            // Builds the entity from the remote-reference row, using the same argument order as
            // every other reader.
            _result = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
          } else {
            _result = null;
          }
          // Returns the mapped session or null. The finally below still runs after this return.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Streams all sessions with the newest opened_at first, and re-emits the whole list after every
  // write to cashier_sessions.
  @Override
  public Flow<List<CashierSessionEntity>> observeSessions() {
    // Columns are listed explicitly with aliases so their positions are fixed at 0 to 16, which
    // lets the reader use constant indices instead of name lookups. Adding a column means
    // extending both this list and the indices. The ORDER BY compares the stored opened_at text.
    final String _sql = "SELECT `cashier_sessions`.`local_session_id` AS `local_session_id`, `cashier_sessions`.`remote_session_id` AS `remote_session_id`, `cashier_sessions`.`remote_session_ref` AS `remote_session_ref`, `cashier_sessions`.`session_ref` AS `session_ref`, `cashier_sessions`.`store_id` AS `store_id`, `cashier_sessions`.`terminal_id` AS `terminal_id`, `cashier_sessions`.`cashier_id` AS `cashier_id`, `cashier_sessions`.`cashier_name` AS `cashier_name`, `cashier_sessions`.`status` AS `status`, `cashier_sessions`.`currency` AS `currency`, `cashier_sessions`.`opening_float` AS `opening_float`, `cashier_sessions`.`expected_cash` AS `expected_cash`, `cashier_sessions`.`closing_cash` AS `closing_cash`, `cashier_sessions`.`variance` AS `variance`, `cashier_sessions`.`opened_at` AS `opened_at`, `cashier_sessions`.`closed_at` AS `closed_at`, `cashier_sessions`.`sync_state` AS `sync_state` FROM cashier_sessions ORDER BY opened_at DESC";
    // No argument slots are needed, because the query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"cashier_sessions"}, new Callable<List<CashierSessionEntity>>() {
      @Override
      @NonNull
      public List<CashierSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions follow the SELECT list order, from 0 for local_session_id to 16 for
          // sync_state. They must change if that list is reordered.
          final int _cursorIndexOfLocalSessionId = 0;
          final int _cursorIndexOfRemoteSessionId = 1;
          final int _cursorIndexOfRemoteSessionRef = 2;
          final int _cursorIndexOfSessionRef = 3;
          final int _cursorIndexOfStoreId = 4;
          final int _cursorIndexOfTerminalId = 5;
          final int _cursorIndexOfCashierId = 6;
          final int _cursorIndexOfCashierName = 7;
          final int _cursorIndexOfStatus = 8;
          final int _cursorIndexOfCurrency = 9;
          final int _cursorIndexOfOpeningFloat = 10;
          final int _cursorIndexOfExpectedCash = 11;
          final int _cursorIndexOfClosingCash = 12;
          final int _cursorIndexOfVariance = 13;
          final int _cursorIndexOfOpenedAt = 14;
          final int _cursorIndexOfClosedAt = 15;
          final int _cursorIndexOfSyncState = 16;
          // Pre-sized to the row count. An empty table yields an empty list and never null.
          final List<CashierSessionEntity> _result = new ArrayList<CashierSessionEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row exactly once in
          // query order.
          while (_cursor.moveToNext()) {
            final CashierSessionEntity _item;
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            // Each row gets its own fresh conversions; no value is carried over from the previous
            // iteration.
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            _item = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
            // Appending in cursor order keeps the list sorted newest first, as the ORDER BY clause
            // returns it.
            _result.add(_item);
          }
          // The list is complete only after the loop ends, so each emission carries a full
          // snapshot of the table.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query object once the flow's callable is garbage-collected, just as in
      // observeOpenSessionForTerminal.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the most recently opened session for a terminal that is CLOSED or SUBMITTED and
  // already has a remote reference, or null when none qualifies.
  @Override
  public Object getLatestClosedSessionForTerminal(final long terminalId,
      final Continuation<? super CashierSessionEntity> $completion) {
    // Example: terminal 4 has three rows. One is OPEN. One is CLOSED, opened later, with no remote
    // reference. One is SUBMITTED with a reference. Only the SUBMITTED row qualifies: status
    // excludes the OPEN row and IS NOT NULL excludes the CLOSED one. Among qualifying rows, the
    // one with the highest opened_at is taken.
    final String _sql = "SELECT * FROM cashier_sessions WHERE terminal_id = ? AND status IN ('CLOSED', 'SUBMITTED') AND remote_session_ref IS NOT NULL ORDER BY opened_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The terminal id is the query's only argument, bound before the callable is scheduled.
    _statement.bindLong(_argIndex, terminalId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CashierSessionEntity>() {
      @Override
      @Nullable
      public CashierSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
          final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfCashierId = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_id");
          final int _cursorIndexOfCashierName = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier_name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOpeningFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_float");
          final int _cursorIndexOfExpectedCash = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_cash");
          final int _cursorIndexOfClosingCash = CursorUtil.getColumnIndexOrThrow(_cursor, "closing_cash");
          final int _cursorIndexOfVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "variance");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
          final CashierSessionEntity _result;
          // Returns null when the terminal has no closed or submitted session with a remote
          // reference.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalSessionId;
            if (_cursor.isNull(_cursorIndexOfLocalSessionId)) {
              _tmpLocalSessionId = null;
            } else {
              _tmpLocalSessionId = _cursor.getString(_cursorIndexOfLocalSessionId);
            }
            final Long _tmpRemoteSessionId;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionId)) {
              _tmpRemoteSessionId = null;
            } else {
              _tmpRemoteSessionId = _cursor.getLong(_cursorIndexOfRemoteSessionId);
            }
            final String _tmpRemoteSessionRef;
            if (_cursor.isNull(_cursorIndexOfRemoteSessionRef)) {
              _tmpRemoteSessionRef = null;
            } else {
              _tmpRemoteSessionRef = _cursor.getString(_cursorIndexOfRemoteSessionRef);
            }
            final String _tmpSessionRef;
            if (_cursor.isNull(_cursorIndexOfSessionRef)) {
              _tmpSessionRef = null;
            } else {
              _tmpSessionRef = _cursor.getString(_cursorIndexOfSessionRef);
            }
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTerminalId;
            _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            final Long _tmpCashierId;
            if (_cursor.isNull(_cursorIndexOfCashierId)) {
              _tmpCashierId = null;
            } else {
              _tmpCashierId = _cursor.getLong(_cursorIndexOfCashierId);
            }
            final String _tmpCashierName;
            if (_cursor.isNull(_cursorIndexOfCashierName)) {
              _tmpCashierName = null;
            } else {
              _tmpCashierName = _cursor.getString(_cursorIndexOfCashierName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOpeningFloat)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOpeningFloat);
            }
            final BigDecimal _tmpOpeningFloat = __converters.toBigDecimal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpectedCash)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfExpectedCash);
            }
            final BigDecimal _tmpExpectedCash = __converters.toBigDecimal(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfClosingCash)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfClosingCash);
            }
            final BigDecimal _tmpClosingCash = __converters.toBigDecimal(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVariance)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVariance);
            }
            final BigDecimal _tmpVariance = __converters.toBigDecimal(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            final Instant _tmpOpenedAt = __converters.toInstant(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfClosedAt);
            }
            final Instant _tmpClosedAt = __converters.toInstant(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
            }
            final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
            // Built with the same constructor order as the other readers, so any change to the
            // entity's fields must be applied here as well.
            _result = new CashierSessionEntity(_tmpLocalSessionId,_tmpRemoteSessionId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpTerminalId,_tmpCashierId,_tmpCashierName,_tmpStatus,_tmpCurrency,_tmpOpeningFloat,_tmpExpectedCash,_tmpClosingCash,_tmpVariance,_tmpOpenedAt,_tmpClosedAt,_tmpSyncState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are freed in finally whatever the outcome of the mapping.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports no converters for the database builder to supply, because Converters is created
  // directly in the __converters field rather than provided from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
