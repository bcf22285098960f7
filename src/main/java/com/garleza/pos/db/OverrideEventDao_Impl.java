/*
 * Stores supervisor override records in the `override_events` table through Room and reads them
 * back. Writes go through `upsertOverride`, which runs the upsertion adapter inside a write
 * transaction: it tries the INSERT and, when that hits a key conflict, runs the UPDATE keyed by
 * `local_override_id`. Reads go through `observeRecentOverrides`, which returns a Flow that
 * re-runs its query each time `override_events` is invalidated and maps every row back into an
 * `OverrideEventEntity`. Both paths share one `Converters` instance for `createdAt`, and the
 * column order in the insert, update and cursor mapping must stay aligned with the entity's
 * fields.
 */
package com.garleza.pos.db;

import android.database.Cursor;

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
public final class OverrideEventDao_Impl implements OverrideEventDao {
  // Database handle used by both methods: it runs the write transaction, executes the query and is
  // the source of table invalidations that drive the Flow.
  private final RoomDatabase __db;

  // Pairs an insert adapter with an update adapter. Upsert tries the insert first and falls back
  // to the update only when a unique or primary key constraint is violated.
  private final EntityUpsertionAdapter<OverrideEventEntity> __upsertionAdapterOfOverrideEventEntity;

  // One converter instance per DAO, used to turn `createdAt` into stored text on write and back
  // into an Instant on read.
  private final Converters __converters = new Converters();

  public OverrideEventDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfOverrideEventEntity = new EntityUpsertionAdapter<OverrideEventEntity>(new EntityInsertionAdapter<OverrideEventEntity>(__db) {
      @Override
      protected String createQuery() {
        // Plain INSERT with no conflict clause, so a duplicate key throws, which is what lets the
        // upsertion adapter switch to the UPDATE.
        return "INSERT INTO `override_events` (`local_override_id`,`store_id`,`terminal_id`,`session_id`,`sale_id`,`supervisor_user_profile_id`,`supervisor_username`,`supervisor_name`,`supervisor_query`,`action_type`,`approved`,`reason`,`basket_snapshot`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final OverrideEventEntity entity) {
        // Nullable reference fields bind SQL NULL explicitly, because `bindString` does not accept
        // null.
        if (entity.getLocalOverrideId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalOverrideId());
        }
        // `storeId` is a primitive long, so it is bound on every call without a null check.
        statement.bindLong(2, entity.getStoreId());
        if (entity.getTerminalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTerminalId());
        }
        if (entity.getSessionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSessionId());
        }
        if (entity.getSaleId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSaleId());
        }
        if (entity.getSupervisorUserProfileId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getSupervisorUserProfileId());
        }
        if (entity.getSupervisorUsername() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSupervisorUsername());
        }
        if (entity.getSupervisorName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSupervisorName());
        }
        if (entity.getSupervisorQuery() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSupervisorQuery());
        }
        if (entity.getActionType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getActionType());
        }
        // The boolean is stored as an integer, so true binds 1 and false binds 0.
        final int _tmp = entity.getApproved() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getReason() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getReason());
        }
        if (entity.getBasketSnapshot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getBasketSnapshot());
        }
        // The converter's result is bound as text, and if it returns null the column receives
        // NULL.
        final String _tmp_1 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<OverrideEventEntity>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites every column, including the key itself, on the row whose `local_override_id`
        // equals the value bound to the fifteenth placeholder.
        return "UPDATE `override_events` SET `local_override_id` = ?,`store_id` = ?,`terminal_id` = ?,`session_id` = ?,`sale_id` = ?,`supervisor_user_profile_id` = ?,`supervisor_username` = ?,`supervisor_name` = ?,`supervisor_query` = ?,`action_type` = ?,`approved` = ?,`reason` = ?,`basket_snapshot` = ?,`created_at` = ? WHERE `local_override_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final OverrideEventEntity entity) {
        // Placeholders 1 to 14 are bound in the same order as in the insert adapter so both
        // statements write the same columns.
        if (entity.getLocalOverrideId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalOverrideId());
        }
        statement.bindLong(2, entity.getStoreId());
        if (entity.getTerminalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTerminalId());
        }
        if (entity.getSessionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSessionId());
        }
        if (entity.getSaleId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSaleId());
        }
        if (entity.getSupervisorUserProfileId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getSupervisorUserProfileId());
        }
        if (entity.getSupervisorUsername() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSupervisorUsername());
        }
        if (entity.getSupervisorName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSupervisorName());
        }
        if (entity.getSupervisorQuery() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSupervisorQuery());
        }
        if (entity.getActionType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getActionType());
        }
        final int _tmp = entity.getApproved() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getReason() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getReason());
        }
        if (entity.getBasketSnapshot() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getBasketSnapshot());
        }
        final String _tmp_1 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
        // The WHERE key comes from the same getter as placeholder 1, so the key value in the row
        // stays the same. A null id binds `= NULL`, which matches no row.
        if (entity.getLocalOverrideId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLocalOverrideId());
        }
      }
    });
  }

  // Has the shape of a Kotlin suspend function: the returned Object is either the result or a
  // suspension marker, and the continuation is resumed when the write finishes.
  @Override
  public Object upsertOverride(final OverrideEventEntity event,
      final Continuation<? super Unit> $completion) {
    // The `true` argument tells Room to run the callable in its transaction context rather than on
    // the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the insert attempt and any fallback update one atomic
        // unit. Without `setTransactionSuccessful`, `endTransaction` rolls the work back.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfOverrideEventEntity.upsert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ending the transaction in `finally` means an exception from the upsert still closes
          // the transaction and rolls it back instead of leaving it open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Emits at most `limit` rows, newest first. For example, 20 yields the 20 latest rows. SQLite
  // treats a negative limit as no limit.
  @Override
  public Flow<List<OverrideEventEntity>> observeRecentOverrides(final int limit) {
    // The sort runs on the stored text of `created_at`, so the order depends on the text that
    // `Converters.fromInstant` produces.
    final String _sql = "SELECT * FROM override_events ORDER BY created_at DESC LIMIT ?";
    // The statement is acquired and bound once here and then reused for every re-run of the query
    // while the Flow is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // The `false` argument means the query does not run in a transaction. Listing
    // `override_events` makes the Flow re-query after any write to that table, such as a call to
    // `upsertOverride`.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"override_events"}, new Callable<List<OverrideEventEntity>>() {
      @Override
      public List<OverrideEventEntity> call() throws Exception {
        // Each emission opens a new cursor on the same bound statement, so every emission reflects
        // the current table contents.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the column order of `SELECT *` does not
          // matter, and a missing column throws before any row is read.
          final int _cursorIndexOfLocalOverrideId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_override_id");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_id");
          final int _cursorIndexOfSupervisorUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor_user_profile_id");
          final int _cursorIndexOfSupervisorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor_username");
          final int _cursorIndexOfSupervisorName = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor_name");
          final int _cursorIndexOfSupervisorQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor_query");
          final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
          final int _cursorIndexOfApproved = CursorUtil.getColumnIndexOrThrow(_cursor, "approved");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfBasketSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "basket_snapshot");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // Sized from the row count. An empty table yields an empty list, not null.
          final List<OverrideEventEntity> _result = new ArrayList<OverrideEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpLocalOverrideId;
            if (_cursor.isNull(_cursorIndexOfLocalOverrideId)) {
              _tmpLocalOverrideId = null;
            } else {
              _tmpLocalOverrideId = _cursor.getString(_cursorIndexOfLocalOverrideId);
            }
            final long _tmpStoreId;
            // Read without a null check, matching the primitive `storeId` field.
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final Long _tmpTerminalId;
            if (_cursor.isNull(_cursorIndexOfTerminalId)) {
              _tmpTerminalId = null;
            } else {
              _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
            }
            final Long _tmpSessionId;
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            }
            final String _tmpSaleId;
            if (_cursor.isNull(_cursorIndexOfSaleId)) {
              _tmpSaleId = null;
            } else {
              _tmpSaleId = _cursor.getString(_cursorIndexOfSaleId);
            }
            final Long _tmpSupervisorUserProfileId;
            if (_cursor.isNull(_cursorIndexOfSupervisorUserProfileId)) {
              _tmpSupervisorUserProfileId = null;
            } else {
              _tmpSupervisorUserProfileId = _cursor.getLong(_cursorIndexOfSupervisorUserProfileId);
            }
            final String _tmpSupervisorUsername;
            if (_cursor.isNull(_cursorIndexOfSupervisorUsername)) {
              _tmpSupervisorUsername = null;
            } else {
              _tmpSupervisorUsername = _cursor.getString(_cursorIndexOfSupervisorUsername);
            }
            final String _tmpSupervisorName;
            if (_cursor.isNull(_cursorIndexOfSupervisorName)) {
              _tmpSupervisorName = null;
            } else {
              _tmpSupervisorName = _cursor.getString(_cursorIndexOfSupervisorName);
            }
            final String _tmpSupervisorQuery;
            if (_cursor.isNull(_cursorIndexOfSupervisorQuery)) {
              _tmpSupervisorQuery = null;
            } else {
              _tmpSupervisorQuery = _cursor.getString(_cursorIndexOfSupervisorQuery);
            }
            final String _tmpActionType;
            if (_cursor.isNull(_cursorIndexOfActionType)) {
              _tmpActionType = null;
            } else {
              _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
            }
            final boolean _tmpApproved;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfApproved);
            // Any non-zero integer reads as true. For example, 1 gives true and 0 gives false,
            // which mirrors the 1/0 binding on write.
            _tmpApproved = _tmp != 0;
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final String _tmpBasketSnapshot;
            if (_cursor.isNull(_cursorIndexOfBasketSnapshot)) {
              _tmpBasketSnapshot = null;
            } else {
              _tmpBasketSnapshot = _cursor.getString(_cursorIndexOfBasketSnapshot);
            }
            final Instant _tmpCreatedAt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // The converter is called even when the column is NULL, so its handling of null
            // decides what `createdAt` becomes.
            _tmpCreatedAt = __converters.toInstant(_tmp_1);
            // Constructor arguments are positional, so their order must match the entity's
            // constructor parameters exactly.
            final OverrideEventEntity _item = new OverrideEventEntity(_tmpLocalOverrideId,_tmpStoreId,_tmpTerminalId,_tmpSessionId,_tmpSaleId,_tmpSupervisorUserProfileId,_tmpSupervisorUsername,_tmpSupervisorName,_tmpSupervisorQuery,_tmpActionType,_tmpApproved,_tmpReason,_tmpBasketSnapshot,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in `finally`, so it is released even when mapping throws, for
          // example on a missing column.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement is released only when this callable is finalized, because the Flow
        // may reuse it for many re-queries.
        _statement.release();
      }
    });
  }

  // Reports no converter classes for Room to supply, since this DAO builds its own `Converters`
  // instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
