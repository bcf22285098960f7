/*
 * Stores and reads signed close-of-day pack rows in the `signed_close_of_day_packs` table through
 * Room. On the write side, `upsert` runs one transaction in which the upsertion adapter tries the
 * INSERT and, if that hits a uniqueness conflict, runs the UPDATE keyed by `pack_id`. On the read
 * side, `observeLatestForTerminal` binds its query once and returns a Flow that reruns that query
 * whenever the table changes, turning the newest row into an entity or null. Both directions share
 * the same database handle and one `Converters` instance, which turns `verified_at` between
 * `Instant` and its stored text.
 */
package com.garleza.pos.db;

import android.database.Cursor;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignedCloseOfDayPackDao_Impl implements SignedCloseOfDayPackDao {
  // Database handle that serves every statement, transaction and Flow in this class.
  private final RoomDatabase __db;

  // Pairs the insert adapter with the update adapter below, so one `upsert` call can either add a
  // row or overwrite the row that has the same `pack_id`.
  private final EntityUpsertionAdapter<SignedCloseOfDayPackEntity> __upsertionAdapterOfSignedCloseOfDayPackEntity;

  // One converter instance serves both binding on write and mapping on read, so `verified_at` is
  // always written and parsed by the same pair of functions.
  private final Converters __converters = new Converters();

  public SignedCloseOfDayPackDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfSignedCloseOfDayPackEntity = new EntityUpsertionAdapter<>(new EntityInsertionAdapter<SignedCloseOfDayPackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholders 1 to 12 follow this column list, and the `bind` method below must fill them
        // in exactly this order.
        return "INSERT INTO `signed_close_of_day_packs` (`pack_id`,`remote_session_ref`,`session_ref`,`store_id`,`remote_terminal_id`,`canonical_payload`,`payload_sha256`,`signature_algorithm`,`signing_key_id`,`signing_public_key_base64`,`signature_base64`,`verified_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SignedCloseOfDayPackEntity entity) {
        // Each nullable string column follows this pattern: a null getter binds SQL NULL, and any
        // other value binds as text.
        if (entity.getPackId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPackId());
        }
        if (entity.getRemoteSessionRef() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRemoteSessionRef());
        }
        if (entity.getSessionRef() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSessionRef());
        }
        // `store_id` comes from a primitive getter, so it always binds as a number and is never
        // NULL.
        statement.bindLong(4, entity.getStoreId());
        if (entity.getRemoteTerminalId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getRemoteTerminalId());
        }
        if (entity.getCanonicalPayload() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCanonicalPayload());
        }
        if (entity.getPayloadSha256() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPayloadSha256());
        }
        if (entity.getSignatureAlgorithm() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSignatureAlgorithm());
        }
        if (entity.getSigningKeyId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSigningKeyId());
        }
        if (entity.getSigningPublicKeyBase64() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSigningPublicKeyBase64());
        }
        if (entity.getSignatureBase64() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSignatureBase64());
        }
        // `verified_at` is stored as whatever text `fromInstant` returns. A null result binds
        // NULL.
        final String _tmp = __converters.fromInstant(entity.getVerifiedAt());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SignedCloseOfDayPackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list repeats the insert columns in the same order, and a 13th placeholder keys
        // the WHERE on `pack_id`.
        return "UPDATE `signed_close_of_day_packs` SET `pack_id` = ?,`remote_session_ref` = ?,`session_ref` = ?,`store_id` = ?,`remote_terminal_id` = ?,`canonical_payload` = ?,`payload_sha256` = ?,`signature_algorithm` = ?,`signing_key_id` = ?,`signing_public_key_base64` = ?,`signature_base64` = ?,`verified_at` = ? WHERE `pack_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SignedCloseOfDayPackEntity entity) {
        if (entity.getPackId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPackId());
        }
        if (entity.getRemoteSessionRef() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRemoteSessionRef());
        }
        if (entity.getSessionRef() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSessionRef());
        }
        statement.bindLong(4, entity.getStoreId());
        if (entity.getRemoteTerminalId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getRemoteTerminalId());
        }
        if (entity.getCanonicalPayload() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCanonicalPayload());
        }
        if (entity.getPayloadSha256() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPayloadSha256());
        }
        if (entity.getSignatureAlgorithm() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSignatureAlgorithm());
        }
        if (entity.getSigningKeyId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSigningKeyId());
        }
        if (entity.getSigningPublicKeyBase64() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSigningPublicKeyBase64());
        }
        if (entity.getSignatureBase64() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSignatureBase64());
        }
        final String _tmp = __converters.fromInstant(entity.getVerifiedAt());
        if (_tmp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp);
        }
        // The new `pack_id` fills the WHERE placeholder as well, so the update rewrites the row
        // that already has that same key and never moves a row to a different key.
        if (entity.getPackId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getPackId());
        }
      }
    });
  }

  @Override
  public Object upsert(final SignedCloseOfDayPackEntity pack, final Continuation<? super Unit> $completion) {
    // Runs the work on Room's coroutine path and suspends the caller until it finishes. The `true`
    // flag marks the call as a write transaction, and the result is `Unit` once the row is saved.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the insert attempt and any fallback update commit
        // together.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfSignedCloseOfDayPackEntity.upsert(pack);
          // Only this call marks the transaction for commit. If the upsert throws, this line is
          // skipped, and `endTransaction` rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<SignedCloseOfDayPackEntity> observeLatestForTerminal(final long storeId,
      final String remoteTerminalId) {
    // `LIMIT 1` keeps only the newest row for this store and terminal. Rows are ordered by the
    // stored `verified_at` text, so the converter's format decides which row counts as latest. In
    // SQLite, rows with a NULL `verified_at` sort last under DESC.
    final String _sql = "SELECT * FROM signed_close_of_day_packs WHERE store_id = ? AND remote_terminal_id = ? ORDER BY verified_at DESC LIMIT 1";
    // Takes a pooled statement with two argument slots. The same statement is reused by every
    // rerun of the Flow below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    _argIndex = 2;
    // A null terminal id binds NULL, and `remote_terminal_id = NULL` is never true in SQL. In that
    // case the query matches no row, and the Flow emits null.
    if (remoteTerminalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteTerminalId);
    }
    // Room reruns the Callable after any write that touches the table named here, including
    // `upsert` in this class, and emits each result. The `false` flag means the query does not run
    // inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"signed_close_of_day_packs"}, new Callable<SignedCloseOfDayPackEntity>() {
      @Override
      @Nullable
      public SignedCloseOfDayPackEntity call() throws Exception {
        // Runs the bound query with no cancellation signal. The `false` flag tells Room not to
        // copy the cursor into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order of columns in the table does not matter.
          // If any named column is missing from the result, this call throws instead of reading
          // the wrong column.
          final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_id");
          final int _cursorIndexOfRemoteSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_ref");
          final int _cursorIndexOfSessionRef = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ref");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfRemoteTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_terminal_id");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonical_payload");
          final int _cursorIndexOfPayloadSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "payload_sha256");
          final int _cursorIndexOfSignatureAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_algorithm");
          final int _cursorIndexOfSigningKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "signing_key_id");
          final int _cursorIndexOfSigningPublicKeyBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "signing_public_key_base64");
          final int _cursorIndexOfSignatureBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_base64");
          final int _cursorIndexOfVerifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "verified_at");
          final SignedCloseOfDayPackEntity _result;
          // With `LIMIT 1`, there is at most one row. `moveToFirst` returning false means nothing
          // matched.
          if (_cursor.moveToFirst()) {
            final String _tmpPackId;
            if (_cursor.isNull(_cursorIndexOfPackId)) {
              _tmpPackId = null;
            } else {
              _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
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
            final String _tmpRemoteTerminalId;
            if (_cursor.isNull(_cursorIndexOfRemoteTerminalId)) {
              _tmpRemoteTerminalId = null;
            } else {
              _tmpRemoteTerminalId = _cursor.getString(_cursorIndexOfRemoteTerminalId);
            }
            final String _tmpCanonicalPayload;
            if (_cursor.isNull(_cursorIndexOfCanonicalPayload)) {
              _tmpCanonicalPayload = null;
            } else {
              _tmpCanonicalPayload = _cursor.getString(_cursorIndexOfCanonicalPayload);
            }
            final String _tmpPayloadSha256;
            if (_cursor.isNull(_cursorIndexOfPayloadSha256)) {
              _tmpPayloadSha256 = null;
            } else {
              _tmpPayloadSha256 = _cursor.getString(_cursorIndexOfPayloadSha256);
            }
            final String _tmpSignatureAlgorithm;
            if (_cursor.isNull(_cursorIndexOfSignatureAlgorithm)) {
              _tmpSignatureAlgorithm = null;
            } else {
              _tmpSignatureAlgorithm = _cursor.getString(_cursorIndexOfSignatureAlgorithm);
            }
            final String _tmpSigningKeyId;
            if (_cursor.isNull(_cursorIndexOfSigningKeyId)) {
              _tmpSigningKeyId = null;
            } else {
              _tmpSigningKeyId = _cursor.getString(_cursorIndexOfSigningKeyId);
            }
            final String _tmpSigningPublicKeyBase64;
            if (_cursor.isNull(_cursorIndexOfSigningPublicKeyBase64)) {
              _tmpSigningPublicKeyBase64 = null;
            } else {
              _tmpSigningPublicKeyBase64 = _cursor.getString(_cursorIndexOfSigningPublicKeyBase64);
            }
            final String _tmpSignatureBase64;
            if (_cursor.isNull(_cursorIndexOfSignatureBase64)) {
              _tmpSignatureBase64 = null;
            } else {
              _tmpSignatureBase64 = _cursor.getString(_cursorIndexOfSignatureBase64);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfVerifiedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfVerifiedAt);
            }
            final Instant _tmpVerifiedAt;
            // Reverses the write-side conversion, turning the stored text (or null) back into an
            // `Instant`.
            _tmpVerifiedAt = __converters.toInstant(_tmp);
            // These arguments must follow the entity constructor's parameter order, which here
            // matches the column order of the insert.
            _result = new SignedCloseOfDayPackEntity(_tmpPackId,_tmpRemoteSessionRef,_tmpSessionRef,_tmpStoreId,_tmpRemoteTerminalId,_tmpCanonicalPayload,_tmpPayloadSha256,_tmpSignatureAlgorithm,_tmpSigningKeyId,_tmpSigningPublicKeyBase64,_tmpSignatureBase64,_tmpVerifiedAt);
          } else {
            // No matching row produces a null emission, not an error, so collectors must handle
            // null.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor on each run, even when reading a column throws. The pooled statement
          // stays open for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement cannot be released after a single query, because every emission
        // reuses it. It is released only when this Callable is finalized.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list, so this class asks the database for no externally supplied converter
    // instances. It builds its own `Converters` in the field above.
    return Collections.emptyList();
  }
}
