/*
 * Reads and writes the sync_jobs table for a Room database, turning SyncJobEntity objects into
 * rows and back through one shared Converters instance. Writes run through CoroutinesRoom.execute
 * inside a transaction: upsertJob inserts or replaces a job by job_id, deleteJob removes one row,
 * and recoverStaleRunningJobs resets old RUNNING rows. Reads return either a one-off list
 * (listPendingJobs, listServerBlockedJobs) or a Flow count that runs again whenever sync_jobs
 * changes. Every query filters on job_status, so a job written again through upsertJob can move
 * between these result sets. Both list queries share one cursor-to-entity mapper.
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
 * Room data access for the sync_jobs queue. Statuses are stored by enum name, and every cutoff is
 * an Instant the caller passes in, compared with the stored converter text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncJobDao_Impl implements SyncJobDao {
  // The database every statement, query and transaction in this class runs against. It is set once
  // in the constructor.
  private final RoomDatabase __db;

  // Converts enums and Instants to stored text when binding, and back to objects when reading.
  // Both directions go through this one instance.
  private final Converters __converters = new Converters();

  // Pairs the insert adapter with the update adapter that the constructor builds. Room's upsert
  // tries the INSERT first and falls back to the UPDATE when the insert hits a constraint
  // conflict.
  private final EntityUpsertionAdapter<SyncJobEntity> __upsertionAdapterOfSyncJobEntity;

  // A reusable compiled statement. Each use must acquire it, bind it and release it, which
  // deleteJob does in its outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteJob;

  // Shared the same way as the delete statement. Its three placeholders are bound in SQL order,
  // not in the method's parameter order.
  private final SharedSQLiteStatement __preparedStmtOfRecoverStaleRunningJobs;

  public SyncJobDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteJob = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder is bound to jobId. A NULL binding matches no row, because job_id
        // = NULL is never true in SQL.
        final String _query = "DELETE FROM sync_jobs WHERE job_id = ?";
        return _query;
      }
    };
    // A RUNNING row not updated since staleBefore goes back to PENDING, due at retryAt, so the
    // next listPendingJobs(before >= retryAt) picks it up again.
    this.__preparedStmtOfRecoverStaleRunningJobs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholder order is next_attempt_at, updated_at, then the cutoff. Example: with a
        // cutoff of 10:00, a RUNNING row last updated at 09:58 is reset and gets updated_at = now.
        // One updated at 10:05 stays RUNNING. The comparison is between bound text values.
        final String _query = "UPDATE sync_jobs SET job_status = 'PENDING', next_attempt_at = ?, updated_at = ? WHERE job_status = 'RUNNING' AND updated_at <= ?";
        return _query;
      }
    };
    // Upsert keeps one row per job_id: a job written again with a new status replaces its row.
    this.__upsertionAdapterOfSyncJobEntity = new EntityUpsertionAdapter<SyncJobEntity>(new EntityInsertionAdapter<SyncJobEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The thirteen column names here fix the bind indexes 1 to 13 used below. Adding or
        // reordering a column means changing both the list and every index in bind.
        return "INSERT INTO `sync_jobs` (`job_id`,`entity_type`,`entity_local_id`,`action_type`,`payload_json`,`job_status`,`retry_count`,`next_attempt_at`,`last_error`,`server_conflict_id`,`server_outcome_code`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncJobEntity entity) {
        // Each nullable value is bound as NULL or as text. SupportSQLiteStatement binding methods
        // take no null, so the check has to come first.
        if (entity.getJobId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getJobId());
        }
        // Enum and Instant fields are stored as the text the converters return. A null result from
        // a converter leads to bindNull.
        final String _tmp = __converters.fromSyncEntityType(entity.getEntityType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getEntityLocalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEntityLocalId());
        }
        final String _tmp_1 = __converters.fromSyncActionType(entity.getActionType());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getPayloadJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPayloadJson());
        }
        final String _tmp_2 = __converters.fromSyncJobStatus(entity.getJobStatus());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        // retry_count is a primitive int, so it is bound directly with no null branch.
        statement.bindLong(7, entity.getRetryCount());
        final String _tmp_3 = __converters.fromInstant(entity.getNextAttemptAt());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        if (entity.getLastError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastError());
        }
        if (entity.getServerConflictId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getServerConflictId());
        }
        if (entity.getServerOutcomeCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getServerOutcomeCode());
        }
        final String _tmp_4 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SyncJobEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all thirteen columns, job_id included, and matches on job_id. The job_id is
        // therefore bound twice: once at index 1 as a value and once at index 14 for the WHERE.
        return "UPDATE `sync_jobs` SET `job_id` = ?,`entity_type` = ?,`entity_local_id` = ?,`action_type` = ?,`payload_json` = ?,`job_status` = ?,`retry_count` = ?,`next_attempt_at` = ?,`last_error` = ?,`server_conflict_id` = ?,`server_outcome_code` = ?,`created_at` = ?,`updated_at` = ? WHERE `job_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncJobEntity entity) {
        if (entity.getJobId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getJobId());
        }
        final String _tmp = __converters.fromSyncEntityType(entity.getEntityType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getEntityLocalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEntityLocalId());
        }
        final String _tmp_1 = __converters.fromSyncActionType(entity.getActionType());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getPayloadJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPayloadJson());
        }
        final String _tmp_2 = __converters.fromSyncJobStatus(entity.getJobStatus());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        statement.bindLong(7, entity.getRetryCount());
        final String _tmp_3 = __converters.fromInstant(entity.getNextAttemptAt());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        if (entity.getLastError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastError());
        }
        if (entity.getServerConflictId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getServerConflictId());
        }
        if (entity.getServerOutcomeCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getServerOutcomeCode());
        }
        final String _tmp_4 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        // Index 14 feeds the WHERE clause. If it differed from index 1, the update would target no
        // row for this entity.
        if (entity.getJobId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getJobId());
        }
      }
    });
  }

  @Override
  public Object upsertJob(final SyncJobEntity job, final Continuation<? super Unit> $completion) {
    // The true argument asks Room to run this on its transaction context, so it does not
    // interleave with other writes on the same database.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction covers both the insert and the fallback update. If either one throws,
        // endTransaction runs without setTransactionSuccessful and nothing is kept.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfSyncJobEntity.upsert(job);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteJob(final String jobId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the try. The outer finally always
        // hands it back, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJob.acquire();
        int _argIndex = 1;
        if (jobId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, jobId);
        }
        try {
          // The transaction opens inside the try that releases the statement, so release still
          // happens if beginTransaction or the delete fails.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteJob.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the number of RUNNING rows moved back to PENDING.
  @Override
  public Object recoverStaleRunningJobs(final Instant staleBefore, final Instant retryAt, final Instant now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecoverStaleRunningJobs.acquire();
        int _argIndex = 1;
        // retryAt goes to index 1, now to index 2 and staleBefore to index 3, matching the order
        // of the placeholders in the UPDATE. Swapping them would stamp the cutoff into
        // next_attempt_at.
        final String _tmp = __converters.fromInstant(retryAt);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        final String _tmp_1 = __converters.fromInstant(now);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        final String _tmp_2 = __converters.fromInstant(staleBefore);
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_2);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows. That number is returned only
            // once the transaction has been marked successful.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRecoverStaleRunningJobs.release(_stmt);
        }
      }
    }, $completion);
  }

  // Counts every job still queued for replay, blocked ones included; COMPLETED rows are done.
  @Override
  public Flow<Integer> observePendingJobCount() {
    // COUNT(*) always yields exactly one row, so the Flow emits a number for each change, and 0
    // when no job is left outside COMPLETED.
    final String _sql = "SELECT COUNT(*) FROM sync_jobs WHERE job_status != 'COMPLETED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the sync_jobs table. Any write through this database that touches that
    // table makes Room run the callable again and emit the new count.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sync_jobs"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        // The same query object is run on every emission, so it is not released after each read as
        // the list queries do.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        }
      }

      @Override
      protected void finalize() {
        // Release is tied to the callable's finalization, because the query has to outlive every
        // re-run of the Flow.
        _statement.release();
      }
    });
  }

  // PENDING and FAILED jobs that have no next attempt time or are due by `before`, oldest first.
  // RUNNING jobs are left to recoverStaleRunningJobs and BLOCKED ones to server review.
  @Override
  public Object listPendingJobs(final Instant before, final Continuation<? super List<SyncJobEntity>> $completion) {
    // Example with before = 10:00: PENDING rows due at 09:59 or 10:00 are listed, as are rows
    // whose next_attempt_at is NULL. A row due at 10:01 is not. ORDER BY created_at sorts by the
    // stored text.
    final String _sql = "SELECT * FROM sync_jobs WHERE job_status IN ('PENDING', 'FAILED') AND (next_attempt_at IS NULL OR next_attempt_at <= ?) ORDER BY created_at ASC";
    // The query object is acquired and bound here, before execution. It is released in the
    // callable's finally because it is used only once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromInstant(before);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Passing a cancellation signal lets a cancelled coroutine abort the running query rather than
    // waiting for the cursor to finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncJobEntity>>() {
      @Override
      @NonNull
      public List<SyncJobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count. An empty result gives an empty list, never null.
          final List<SyncJobEntity> _result = new ArrayList<SyncJobEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbSyncJobEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released only after the cursor closes, so the bound arguments stay valid
          // while rows are read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // BLOCKED jobs the server holds as a conflict; jobs blocked locally carry no conflict id.
  @Override
  public Object listServerBlockedJobs(final Continuation<? super List<SyncJobEntity>> $completion) {
    // Takes no arguments, so the only filters are status and a non-null conflict id. Results are
    // oldest first by created_at, the same as listPendingJobs.
    final String _sql = "SELECT * FROM sync_jobs WHERE job_status = 'BLOCKED' AND server_conflict_id IS NOT NULL ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncJobEntity>>() {
      @Override
      @NonNull
      public List<SyncJobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SyncJobEntity> _result = new ArrayList<SyncJobEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbSyncJobEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Maps the cursor's current row to a SyncJobEntity. Columns are looked up by name, so any
  // SELECT that returns every column of sync_jobs can use it.
  @NonNull
  private SyncJobEntity __entityCursorConverter_comGarlezaPosDbSyncJobEntity(@NonNull final Cursor _cursor) {
    // Column indexes are looked up on every call, once per row. A cursor missing any of these
    // columns throws at this point instead of returning a partial entity.
    final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
    final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_type");
    final int _cursorIndexOfEntityLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_local_id");
    final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
    final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payload_json");
    final int _cursorIndexOfJobStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "job_status");
    final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
    final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_at");
    final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
    final int _cursorIndexOfServerConflictId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_conflict_id");
    final int _cursorIndexOfServerOutcomeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "server_outcome_code");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
    final SyncJobEntity _entity;
    final String _tmpJobId;
    // Each nullable text column is read as null or as a string. Enum and Instant columns then pass
    // through the converters, which receive that possibly-null text.
    if (_cursor.isNull(_cursorIndexOfJobId)) {
      _tmpJobId = null;
    } else {
      _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfEntityType)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfEntityType);
    }
    final SyncEntityType _tmpEntityType = __converters.toSyncEntityType(_tmp);
    final String _tmpEntityLocalId;
    if (_cursor.isNull(_cursorIndexOfEntityLocalId)) {
      _tmpEntityLocalId = null;
    } else {
      _tmpEntityLocalId = _cursor.getString(_cursorIndexOfEntityLocalId);
    }
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfActionType)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfActionType);
    }
    final SyncActionType _tmpActionType = __converters.toSyncActionType(_tmp_1);
    final String _tmpPayloadJson;
    if (_cursor.isNull(_cursorIndexOfPayloadJson)) {
      _tmpPayloadJson = null;
    } else {
      _tmpPayloadJson = _cursor.getString(_cursorIndexOfPayloadJson);
    }
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfJobStatus)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfJobStatus);
    }
    // The stored status text is mapped back to SyncJobStatus. The SQL filters elsewhere compare
    // against literal names such as 'PENDING', so the stored text must be those names.
    final SyncJobStatus _tmpJobStatus = __converters.toSyncJobStatus(_tmp_2);
    final int _tmpRetryCount;
    // retry_count is read with no isNull check, matching the way it is written through bindLong
    // from an int.
    _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfNextAttemptAt)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfNextAttemptAt);
    }
    final Instant _tmpNextAttemptAt = __converters.toInstant(_tmp_3);
    final String _tmpLastError;
    if (_cursor.isNull(_cursorIndexOfLastError)) {
      _tmpLastError = null;
    } else {
      _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
    }
    final String _tmpServerConflictId;
    if (_cursor.isNull(_cursorIndexOfServerConflictId)) {
      _tmpServerConflictId = null;
    } else {
      _tmpServerConflictId = _cursor.getString(_cursorIndexOfServerConflictId);
    }
    final String _tmpServerOutcomeCode;
    if (_cursor.isNull(_cursorIndexOfServerOutcomeCode)) {
      _tmpServerOutcomeCode = null;
    } else {
      _tmpServerOutcomeCode = _cursor.getString(_cursorIndexOfServerOutcomeCode);
    }
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfCreatedAt);
    }
    final Instant _tmpCreatedAt = __converters.toInstant(_tmp_4);
    final String _tmp_5;
    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getString(_cursorIndexOfUpdatedAt);
    }
    final Instant _tmpUpdatedAt = __converters.toInstant(_tmp_5);
    // The constructor takes the fields in the same order as the table's columns. The mapper builds
    // a new entity for each row it reads.
    _entity = new SyncJobEntity(_tmpJobId,_tmpEntityType,_tmpEntityLocalId,_tmpActionType,_tmpPayloadJson,_tmpJobStatus,_tmpRetryCount,_tmpNextAttemptAt,_tmpLastError,_tmpServerConflictId,_tmpServerOutcomeCode,_tmpCreatedAt,_tmpUpdatedAt);
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter has to be supplied from outside, because this class creates its own Converters
    // instance.
    return Collections.emptyList();
  }
}
