/*
 * Stores and reads print jobs in the print_jobs table through Room, each suspend method handing
 * its work to CoroutinesRoom. Writers add or replace a whole job with upsert, move a job to
 * PRINTING with the conditional claim update, and push PRINTING jobs whose updated_at is at or
 * before a cutoff back to FAILED. Readers fetch one job by id, list outstanding jobs oldest first,
 * or observe recent jobs and the outstanding count as Flows that query again when print_jobs
 * changes. Each write runs in its own transaction on the shared RoomDatabase, and every row read
 * goes through one cursor mapper that rebuilds a PrintJobEntity.
 */
package com.garleza.pos.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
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
 * Room data access for the print_jobs queue. A job is claimed by a conditional UPDATE, so only one
 * caller moves it to PRINTING; a PRINTING job left behind is recovered as FAILED.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PrintJobDao_Impl implements PrintJobDao {
  // The database that every adapter, shared statement and query in this class runs against; each
  // write opens its transaction on it.
  private final RoomDatabase __db;

  // One Converters instance turns enums and Instants into the text stored in the columns and back
  // again, so writes and reads here share one format.
  private final Converters __converters = new Converters();

  // Writes a whole PrintJobEntity with INSERT OR REPLACE; upsert is its only caller.
  private final EntityInsertionAdapter<PrintJobEntity> __insertionAdapterOfPrintJobEntity;

  // Compiled claim UPDATE, kept for reuse. It is taken with acquire and handed back with release
  // so repeated claims do not compile it again.
  private final SharedSQLiteStatement __preparedStmtOfClaim;

  // Compiled UPDATE that turns stale PRINTING jobs into FAILED ones, reused the same way as the
  // claim statement.
  private final SharedSQLiteStatement __preparedStmtOfRecoverStalePrinting;

  public PrintJobDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // print_jobs has no child table, so REPLACE only swaps the row with the same job_id.
    this.__insertionAdapterOfPrintJobEntity = new EntityInsertionAdapter<PrintJobEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 13 columns are listed in the order that bind fills placeholders 1 to 13, so adding a
        // column means changing both the list and the bind indexes.
        return "INSERT OR REPLACE INTO `print_jobs` (`job_id`,`local_receipt_id`,`receipt_number`,`printable_payload`,`copy_type`,`job_status`,`attempt_count`,`next_attempt_at`,`last_error`,`printer_id`,`created_at`,`updated_at`,`printed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PrintJobEntity entity) {
        // Nullable text fields bind NULL rather than a string when absent; the same pattern
        // repeats for every nullable column below.
        if (entity.getJobId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getJobId());
        }
        if (entity.getLocalReceiptId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalReceiptId());
        }
        if (entity.getReceiptNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReceiptNumber());
        }
        if (entity.getPrintablePayload() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPrintablePayload());
        }
        // Copy type and job status are enums stored as the text the converter returns; a null from
        // the converter binds NULL.
        final String _tmp = __converters.fromPrintCopyType(entity.getCopyType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = __converters.fromPrintJobStatus(entity.getJobStatus());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        // attempt_count is a primitive int on the entity, so it is bound directly with no null
        // branch.
        statement.bindLong(7, entity.getAttemptCount());
        // Instants are stored as converter text, which is also what the claim and recovery
        // statements bind, so their comparisons with updated_at work on the same text form.
        final String _tmp_2 = __converters.fromInstant(entity.getNextAttemptAt());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
        if (entity.getLastError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastError());
        }
        if (entity.getPrinterId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPrinterId());
        }
        final String _tmp_3 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        final String _tmp_5 = __converters.fromInstant(entity.getPrintedAt());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
      }
    };
    this.__preparedStmtOfClaim = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The status guard is what makes the claim exclusive: once one caller has set PRINTING,
        // the same WHERE no longer matches, so later callers change nothing. attempt_count goes up
        // only on the update that wins, so it counts claims, not calls.
        final String _query = "UPDATE print_jobs SET job_status = 'PRINTING', attempt_count = attempt_count + 1, updated_at = ? WHERE job_id = ? AND job_status IN ('PENDING', 'FAILED')";
        return _query;
      }
    };
    this.__preparedStmtOfRecoverStalePrinting = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only PRINTING rows whose updated_at text is at or before the cutoff change. The cutoff
        // is also written into next_attempt_at, and attempt_count is left alone because the
        // interrupted attempt was already counted at claim time.
        final String _query = "UPDATE print_jobs SET job_status = 'FAILED', next_attempt_at = ?, updated_at = ? WHERE job_status = 'PRINTING' AND updated_at <= ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final PrintJobEntity job, final Continuation<? super Unit> $completion) {
    // The true flag makes CoroutinesRoom run this work as a transaction; begin, success and end
    // below mark the write as one unit, so a failing insert leaves the table unchanged.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPrintJobEntity.insert(job);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns 1 for the one caller that moved the job to PRINTING, 0 otherwise.
  @Override
  public Object claim(final String jobId, final Instant now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is taken from its holder, bound, and run; placeholders are filled
        // in the order they appear in the SQL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClaim.acquire();
        int _argIndex = 1;
        // The first placeholder is updated_at in the SET clause, so now is bound first and jobId
        // second.
        final String _tmp = __converters.fromInstant(now);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        // A null jobId binds NULL, and job_id = NULL matches no row, so such a claim returns 0.
        if (jobId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, jobId);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows changed. Example: two callers claim
            // the same PENDING job; the first gets 1 and sets PRINTING, the second finds status
            // PRINTING, fails the IN test and gets 0.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in an outer finally so the statement goes back to its holder even when the
          // update or the transaction throws.
          __preparedStmtOfClaim.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns how many jobs were moved from PRINTING to FAILED. Example: with staleBefore at 10:00,
  // a job last updated at 09:58 becomes FAILED with next_attempt_at 10:00, while one updated at
  // 10:01 stays PRINTING.
  @Override
  public Object recoverStalePrinting(final Instant staleBefore, final Instant now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecoverStalePrinting.acquire();
        int _argIndex = 1;
        // staleBefore fills two placeholders, the new next_attempt_at (1) and the cutoff in the
        // WHERE (3), with now as updated_at (2) between them.
        final String _tmp = __converters.fromInstant(staleBefore);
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
            // The count is returned as is; 0 means no PRINTING job was old enough.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRecoverStalePrinting.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one job by its id and returns null when no row matches.
  @Override
  public Object get(final String jobId, final Continuation<? super PrintJobEntity> $completion) {
    final String _sql = "SELECT * FROM print_jobs WHERE job_id = ?";
    // A fresh query object is acquired for each call and released in the finally below, since it
    // carries this call's bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jobId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PrintJobEntity>() {
      @Override
      @Nullable
      public PrintJobEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PrintJobEntity _result;
          // job_id = ? can match at most one row when job_id is unique; only the first row is
          // mapped, and an empty cursor yields null.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comGarlezaPosDbPrintJobEntity(_cursor);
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
  public Object listOutstanding(final int limit, final Continuation<? super List<PrintJobEntity>> $completion) {
    // Outstanding means PENDING, PRINTING or FAILED; oldest created_at first, capped at limit
    // rows.
    final String _sql = "SELECT * FROM print_jobs WHERE job_status IN ('PENDING', 'PRINTING', 'FAILED') ORDER BY created_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit goes straight into LIMIT; in SQLite a negative LIMIT sets no upper bound, and 0
    // returns an empty list.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrintJobEntity>>() {
      @Override
      @NonNull
      public List<PrintJobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count before the cursor is walked, so each row is added
          // once in query order.
          final List<PrintJobEntity> _result = new ArrayList<PrintJobEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbPrintJobEntity(_cursor));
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
  public Flow<List<PrintJobEntity>> observeRecent(final int limit) {
    // Newest jobs first, in any status, capped at limit rows.
    final String _sql = "SELECT * FROM print_jobs ORDER BY created_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // The Flow runs the callable once and again whenever print_jobs is invalidated, emitting a new
    // list each time.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"print_jobs"}, new Callable<List<PrintJobEntity>>() {
      @Override
      @NonNull
      public List<PrintJobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PrintJobEntity> _result = new ArrayList<PrintJobEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbPrintJobEntity(_cursor));
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object must stay alive because the Flow
          // may run it again.
          _cursor.close();
        }
      }

      // The query object is released only when the callable itself is finalized, after the Flow
      // can no longer re-run it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observePendingCount() {
    // Counts the same three statuses that listOutstanding lists, so PRINTING jobs are included in
    // the count.
    final String _sql = "SELECT COUNT(*) FROM print_jobs WHERE job_status IN ('PENDING', 'PRINTING', 'FAILED')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"print_jobs"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns a single row with a non-null value, so the emitted value is the count
          // itself, 0 when no job is outstanding.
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
        _statement.release();
      }
    });
  }

  // Maps the cursor's current row to a PrintJobEntity. Columns are looked up by name, so any
  // SELECT that returns every column of print_jobs can use it.
  @NonNull
  private PrintJobEntity __entityCursorConverter_comGarlezaPosDbPrintJobEntity(@NonNull final Cursor _cursor) {
    // Each column index is looked up by name and getColumnIndexOrThrow throws when the column is
    // absent, so a SELECT missing any of these 13 columns fails here.
    final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "job_id");
    final int _cursorIndexOfLocalReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_receipt_id");
    final int _cursorIndexOfReceiptNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt_number");
    final int _cursorIndexOfPrintablePayload = CursorUtil.getColumnIndexOrThrow(_cursor, "printable_payload");
    final int _cursorIndexOfCopyType = CursorUtil.getColumnIndexOrThrow(_cursor, "copy_type");
    final int _cursorIndexOfJobStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "job_status");
    final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
    final int _cursorIndexOfNextAttemptAt = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_at");
    final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
    final int _cursorIndexOfPrinterId = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_id");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
    final int _cursorIndexOfPrintedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "printed_at");
    final PrintJobEntity _entity;
    final String _tmpJobId;
    if (_cursor.isNull(_cursorIndexOfJobId)) {
      _tmpJobId = null;
    } else {
      _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
    }
    final String _tmpLocalReceiptId;
    if (_cursor.isNull(_cursorIndexOfLocalReceiptId)) {
      _tmpLocalReceiptId = null;
    } else {
      _tmpLocalReceiptId = _cursor.getString(_cursorIndexOfLocalReceiptId);
    }
    final String _tmpReceiptNumber;
    if (_cursor.isNull(_cursorIndexOfReceiptNumber)) {
      _tmpReceiptNumber = null;
    } else {
      _tmpReceiptNumber = _cursor.getString(_cursorIndexOfReceiptNumber);
    }
    final String _tmpPrintablePayload;
    if (_cursor.isNull(_cursorIndexOfPrintablePayload)) {
      _tmpPrintablePayload = null;
    } else {
      _tmpPrintablePayload = _cursor.getString(_cursorIndexOfPrintablePayload);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfCopyType)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfCopyType);
    }
    // The raw text, or null for a NULL column, is handed to the converter to rebuild the enum.
    final PrintCopyType _tmpCopyType = __converters.toPrintCopyType(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfJobStatus)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfJobStatus);
    }
    final PrintJobStatus _tmpJobStatus = __converters.toPrintJobStatus(_tmp_1);
    final int _tmpAttemptCount;
    // attempt_count is read with getInt and no isNull check, matching the primitive int on the
    // entity.
    _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfNextAttemptAt)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfNextAttemptAt);
    }
    final Instant _tmpNextAttemptAt = __converters.toInstant(_tmp_2);
    final String _tmpLastError;
    if (_cursor.isNull(_cursorIndexOfLastError)) {
      _tmpLastError = null;
    } else {
      _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
    }
    final String _tmpPrinterId;
    if (_cursor.isNull(_cursorIndexOfPrinterId)) {
      _tmpPrinterId = null;
    } else {
      _tmpPrinterId = _cursor.getString(_cursorIndexOfPrinterId);
    }
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
    }
    final Instant _tmpCreatedAt = __converters.toInstant(_tmp_3);
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
    }
    final Instant _tmpUpdatedAt = __converters.toInstant(_tmp_4);
    final String _tmp_5;
    if (_cursor.isNull(_cursorIndexOfPrintedAt)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getString(_cursorIndexOfPrintedAt);
    }
    final Instant _tmpPrintedAt = __converters.toInstant(_tmp_5);
    // Constructor arguments follow the same 13-column order as the insert, so a column change has
    // to be made in both places.
    _entity = new PrintJobEntity(_tmpJobId,_tmpLocalReceiptId,_tmpReceiptNumber,_tmpPrintablePayload,_tmpCopyType,_tmpJobStatus,_tmpAttemptCount,_tmpNextAttemptAt,_tmpLastError,_tmpPrinterId,_tmpCreatedAt,_tmpUpdatedAt,_tmpPrintedAt);
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because the Converters instance is created inside this class, so nothing has to be
    // passed in from outside.
    return Collections.emptyList();
  }
}
