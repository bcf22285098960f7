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

import javax.annotation.processing.Generated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@Generated(
   value = "androidx.room.RoomProcessor"
)
@SuppressWarnings({"unchecked", "deprecation"})
public final class TerminalBindingDao_Impl implements TerminalBindingDao {
   private final RoomDatabase __db;

   private final EntityUpsertionAdapter<TerminalBindingEntity> __upsertionAdapterOfTerminalBindingEntity;

   private final Converters __converters = new Converters();

   private final SharedSQLiteStatement __preparedStmtOfDeleteTerminalByCode;

   private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

   public TerminalBindingDao_Impl(@NonNull final RoomDatabase __db) {
      this.__db = __db;
      this.__preparedStmtOfDeleteTerminalByCode = new SharedSQLiteStatement(__db) {
         @Override
         @NonNull
         public String createQuery() {
            final String _query = "DELETE FROM terminal_bindings WHERE terminal_code = ?";
            return _query;
         }
      };
      this.__preparedStmtOfDeactivateAll = new SharedSQLiteStatement(__db) {
         @Override
         @NonNull
         public String createQuery() {
            final String _query = "UPDATE terminal_bindings SET is_active = 0";
            return _query;
         }
      };
      this.__upsertionAdapterOfTerminalBindingEntity = new EntityUpsertionAdapter<TerminalBindingEntity>(new EntityInsertionAdapter<TerminalBindingEntity>(__db) {
         @Override
         @NonNull
         protected String createQuery() {
            return "INSERT INTO `terminal_bindings` (`terminal_id`,`external_terminal_id`,`store_id`,`terminal_code`,`checkout_lane`,`device_id`,`device_model`,`acquirer_terminal_id`,`status`,`is_active`,`last_heartbeat_at`,`bound_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(@NonNull final SupportSQLiteStatement statement,
             @NonNull final TerminalBindingEntity entity) {
            statement.bindLong(1, entity.getTerminalId());
            if (entity.getExternalTerminalId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getExternalTerminalId());
            }
            statement.bindLong(3, entity.getStoreId());
            if (entity.getTerminalCode() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getTerminalCode());
            }
            if (entity.getCheckoutLane() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getCheckoutLane());
            }
            if (entity.getDeviceId() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getDeviceId());
            }
            if (entity.getDeviceModel() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getDeviceModel());
            }
            if (entity.getAcquirerTerminalId() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getAcquirerTerminalId());
            }
            if (entity.getStatus() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getStatus());
            }
            final int _tmp = entity.isActive() ? 1 : 0;
            statement.bindLong(10, _tmp);
            final String _tmp_1 = __converters.fromInstant(entity.getLastHeartbeatAt());
            if (_tmp_1 == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, _tmp_1);
            }
            final String _tmp_2 = __converters.fromInstant(entity.getBoundAt());
            if (_tmp_2 == null) {
               statement.bindNull(12);
            } else {
               statement.bindString(12, _tmp_2);
            }
          }
        }, new EntityDeletionOrUpdateAdapter<TerminalBindingEntity>(__db) {
          @Override
          @NonNull
          protected String createQuery() {
            return "UPDATE `terminal_bindings` SET `terminal_id` = ?,`external_terminal_id` = ?,`store_id` = ?,`terminal_code` = ?,`checkout_lane` = ?,`device_id` = ?,`device_model` = ?,`acquirer_terminal_id` = ?,`status` = ?,`is_active` = ?,`last_heartbeat_at` = ?,`bound_at` = ? WHERE `terminal_id` = ?";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final TerminalBindingEntity entity) {
            statement.bindLong(1, entity.getTerminalId());
            if (entity.getExternalTerminalId() == null) {
              statement.bindNull(2);
            } else {
              statement.bindString(2, entity.getExternalTerminalId());
            }
            statement.bindLong(3, entity.getStoreId());
            if (entity.getTerminalCode() == null) {
              statement.bindNull(4);
            } else {
              statement.bindString(4, entity.getTerminalCode());
            }
            if (entity.getCheckoutLane() == null) {
              statement.bindNull(5);
            } else {
              statement.bindString(5, entity.getCheckoutLane());
            }
            if (entity.getDeviceId() == null) {
              statement.bindNull(6);
            } else {
              statement.bindString(6, entity.getDeviceId());
            }
            if (entity.getDeviceModel() == null) {
              statement.bindNull(7);
            } else {
              statement.bindString(7, entity.getDeviceModel());
            }
            if (entity.getAcquirerTerminalId() == null) {
              statement.bindNull(8);
            } else {
              statement.bindString(8, entity.getAcquirerTerminalId());
            }
            if (entity.getStatus() == null) {
              statement.bindNull(9);
            } else {
              statement.bindString(9, entity.getStatus());
            }
            final int _tmp = entity.isActive() ? 1 : 0;
            statement.bindLong(10, _tmp);
            final String _tmp_1 = __converters.fromInstant(entity.getLastHeartbeatAt());
            if (_tmp_1 == null) {
              statement.bindNull(11);
            } else {
              statement.bindString(11, _tmp_1);
            }
            final String _tmp_2 = __converters.fromInstant(entity.getBoundAt());
            if (_tmp_2 == null) {
              statement.bindNull(12);
            } else {
              statement.bindString(12, _tmp_2);
            }
            statement.bindLong(13, entity.getTerminalId());
          }
        });
   }

   @Override
   public Object deleteTerminalByCode(final String terminalCode,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
        @Override
        @NonNull
        public Unit call() throws Exception {
          final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTerminalByCode.acquire();
          int _argIndex = 1;
          if (terminalCode == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, terminalCode);
          }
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
            __preparedStmtOfDeleteTerminalByCode.release(_stmt);
          }
        }
      }, $completion);
   }

   @Override
   public Object deactivateAll(final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
        @Override
        @NonNull
        public Unit call() throws Exception {
          final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAll.acquire();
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
            __preparedStmtOfDeactivateAll.release(_stmt);
          }
        }
      }, $completion);
   }

   @Override
   public Object upsertTerminal(final TerminalBindingEntity binding,
       final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
        @Override
        @NonNull
        public Unit call() throws Exception {
          __db.beginTransaction();
          try {
            __upsertionAdapterOfTerminalBindingEntity.upsert(binding);
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        }
      }, $completion);
   }

   @Override
   public Flow<TerminalBindingEntity> observeActiveBinding() {
      final String _sql = "SELECT `terminal_bindings`.`terminal_id` AS `terminal_id`, `terminal_bindings`.`external_terminal_id` AS `external_terminal_id`, `terminal_bindings`.`store_id` AS `store_id`, `terminal_bindings`.`terminal_code` AS `terminal_code`, `terminal_bindings`.`checkout_lane` AS `checkout_lane`, `terminal_bindings`.`device_id` AS `device_id`, `terminal_bindings`.`device_model` AS `device_model`, `terminal_bindings`.`acquirer_terminal_id` AS `acquirer_terminal_id`, `terminal_bindings`.`status` AS `status`, `terminal_bindings`.`is_active` AS `is_active`, `terminal_bindings`.`last_heartbeat_at` AS `last_heartbeat_at`, `terminal_bindings`.`bound_at` AS `bound_at` FROM terminal_bindings WHERE is_active = 1 ORDER BY bound_at DESC LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return CoroutinesRoom.createFlow(__db, false, new String[] {"terminal_bindings"}, new Callable<TerminalBindingEntity>() {
        @Override
        @Nullable
        public TerminalBindingEntity call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final TerminalBindingEntity _result;
            if (_cursor.moveToFirst()) {
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(0);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(1)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(1);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(2);
              final String _tmpTerminalCode;
              if (_cursor.isNull(3)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(3);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(4)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(4);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(5)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(5);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(6)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(6);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(7)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(7);
              }
              final String _tmpStatus;
              if (_cursor.isNull(8)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(8);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(9);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(10)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(10);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(11)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(11);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _result = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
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

   @Override
   public Object getActiveBinding(
       final Continuation<? super TerminalBindingEntity> $completion) {
      final String _sql = "SELECT `terminal_bindings`.`terminal_id` AS `terminal_id`, `terminal_bindings`.`external_terminal_id` AS `external_terminal_id`, `terminal_bindings`.`store_id` AS `store_id`, `terminal_bindings`.`terminal_code` AS `terminal_code`, `terminal_bindings`.`checkout_lane` AS `checkout_lane`, `terminal_bindings`.`device_id` AS `device_id`, `terminal_bindings`.`device_model` AS `device_model`, `terminal_bindings`.`acquirer_terminal_id` AS `acquirer_terminal_id`, `terminal_bindings`.`status` AS `status`, `terminal_bindings`.`is_active` AS `is_active`, `terminal_bindings`.`last_heartbeat_at` AS `last_heartbeat_at`, `terminal_bindings`.`bound_at` AS `bound_at` FROM terminal_bindings WHERE is_active = 1 ORDER BY bound_at DESC LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TerminalBindingEntity>() {
        @Override
        @Nullable
        public TerminalBindingEntity call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final TerminalBindingEntity _result;
            if (_cursor.moveToFirst()) {
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(0);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(1)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(1);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(2);
              final String _tmpTerminalCode;
              if (_cursor.isNull(3)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(3);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(4)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(4);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(5)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(5);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(6)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(6);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(7)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(7);
              }
              final String _tmpStatus;
              if (_cursor.isNull(8)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(8);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(9);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(10)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(10);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(11)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(11);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _result = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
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
   public Object getTerminal(final long terminalId,
       final Continuation<? super TerminalBindingEntity> $completion) {
      final String _sql = "SELECT * FROM terminal_bindings WHERE terminal_id = ? LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, terminalId);
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TerminalBindingEntity>() {
        @Override
        @Nullable
        public TerminalBindingEntity call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
            final int _cursorIndexOfExternalTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_terminal_id");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
            final int _cursorIndexOfTerminalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_code");
            final int _cursorIndexOfCheckoutLane = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_lane");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfAcquirerTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "acquirer_terminal_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfLastHeartbeatAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_heartbeat_at");
            final int _cursorIndexOfBoundAt = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_at");
            final TerminalBindingEntity _result;
            if (_cursor.moveToFirst()) {
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(_cursorIndexOfExternalTerminalId)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(_cursorIndexOfExternalTerminalId);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final String _tmpTerminalCode;
              if (_cursor.isNull(_cursorIndexOfTerminalCode)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(_cursorIndexOfTerminalCode);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(_cursorIndexOfCheckoutLane)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(_cursorIndexOfCheckoutLane);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(_cursorIndexOfAcquirerTerminalId)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(_cursorIndexOfAcquirerTerminalId);
              }
              final String _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastHeartbeatAt)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLastHeartbeatAt);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfBoundAt)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfBoundAt);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _result = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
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
   public Object getTerminalByCode(final String terminalCode,
       final Continuation<? super TerminalBindingEntity> $completion) {
      final String _sql = "SELECT * FROM terminal_bindings WHERE terminal_code = ? LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (terminalCode == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, terminalCode);
      }
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TerminalBindingEntity>() {
        @Override
        @Nullable
        public TerminalBindingEntity call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
            final int _cursorIndexOfExternalTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_terminal_id");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
            final int _cursorIndexOfTerminalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_code");
            final int _cursorIndexOfCheckoutLane = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_lane");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfAcquirerTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "acquirer_terminal_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfLastHeartbeatAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_heartbeat_at");
            final int _cursorIndexOfBoundAt = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_at");
            final TerminalBindingEntity _result;
            if (_cursor.moveToFirst()) {
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(_cursorIndexOfExternalTerminalId)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(_cursorIndexOfExternalTerminalId);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final String _tmpTerminalCode;
              if (_cursor.isNull(_cursorIndexOfTerminalCode)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(_cursorIndexOfTerminalCode);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(_cursorIndexOfCheckoutLane)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(_cursorIndexOfCheckoutLane);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(_cursorIndexOfAcquirerTerminalId)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(_cursorIndexOfAcquirerTerminalId);
              }
              final String _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastHeartbeatAt)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLastHeartbeatAt);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfBoundAt)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfBoundAt);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _result = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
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
   public Object getTerminalByExternalId(final String externalTerminalId,
       final Continuation<? super TerminalBindingEntity> $completion) {
      final String _sql = "SELECT * FROM terminal_bindings WHERE external_terminal_id = ? LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (externalTerminalId == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, externalTerminalId);
      }
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TerminalBindingEntity>() {
        @Override
        @Nullable
        public TerminalBindingEntity call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
            final int _cursorIndexOfExternalTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_terminal_id");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
            final int _cursorIndexOfTerminalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_code");
            final int _cursorIndexOfCheckoutLane = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_lane");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfAcquirerTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "acquirer_terminal_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfLastHeartbeatAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_heartbeat_at");
            final int _cursorIndexOfBoundAt = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_at");
            final TerminalBindingEntity _result;
            if (_cursor.moveToFirst()) {
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(_cursorIndexOfExternalTerminalId)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(_cursorIndexOfExternalTerminalId);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final String _tmpTerminalCode;
              if (_cursor.isNull(_cursorIndexOfTerminalCode)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(_cursorIndexOfTerminalCode);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(_cursorIndexOfCheckoutLane)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(_cursorIndexOfCheckoutLane);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(_cursorIndexOfAcquirerTerminalId)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(_cursorIndexOfAcquirerTerminalId);
              }
              final String _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastHeartbeatAt)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLastHeartbeatAt);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfBoundAt)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfBoundAt);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _result = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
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
   public Flow<List<TerminalBindingEntity>> observeTerminals(final long storeId) {
      final String _sql = "SELECT * FROM terminal_bindings WHERE store_id = ? ORDER BY terminal_code ASC";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, storeId);
      return CoroutinesRoom.createFlow(__db, false, new String[] {"terminal_bindings"}, new Callable<List<TerminalBindingEntity>>() {
        @Override
        @NonNull
        public List<TerminalBindingEntity> call() throws Exception {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
            final int _cursorIndexOfExternalTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_terminal_id");
            final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
            final int _cursorIndexOfTerminalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_code");
            final int _cursorIndexOfCheckoutLane = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_lane");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
            final int _cursorIndexOfAcquirerTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "acquirer_terminal_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfLastHeartbeatAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_heartbeat_at");
            final int _cursorIndexOfBoundAt = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_at");
            final List<TerminalBindingEntity> _result = new ArrayList<TerminalBindingEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TerminalBindingEntity _item;
              final long _tmpTerminalId;
              _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
              final String _tmpExternalTerminalId;
              if (_cursor.isNull(_cursorIndexOfExternalTerminalId)) {
                _tmpExternalTerminalId = null;
              } else {
                _tmpExternalTerminalId = _cursor.getString(_cursorIndexOfExternalTerminalId);
              }
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final String _tmpTerminalCode;
              if (_cursor.isNull(_cursorIndexOfTerminalCode)) {
                _tmpTerminalCode = null;
              } else {
                _tmpTerminalCode = _cursor.getString(_cursorIndexOfTerminalCode);
              }
              final String _tmpCheckoutLane;
              if (_cursor.isNull(_cursorIndexOfCheckoutLane)) {
                _tmpCheckoutLane = null;
              } else {
                _tmpCheckoutLane = _cursor.getString(_cursorIndexOfCheckoutLane);
              }
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              final String _tmpAcquirerTerminalId;
              if (_cursor.isNull(_cursorIndexOfAcquirerTerminalId)) {
                _tmpAcquirerTerminalId = null;
              } else {
                _tmpAcquirerTerminalId = _cursor.getString(_cursorIndexOfAcquirerTerminalId);
              }
              final String _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              }
              final boolean _tmpIsActive;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp != 0;
              final Instant _tmpLastHeartbeatAt;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastHeartbeatAt)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLastHeartbeatAt);
              }
              _tmpLastHeartbeatAt = __converters.toInstant(_tmp_1);
              final Instant _tmpBoundAt;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfBoundAt)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfBoundAt);
              }
              _tmpBoundAt = __converters.toInstant(_tmp_2);
              _item = new TerminalBindingEntity(_tmpTerminalId,_tmpExternalTerminalId,_tmpStoreId,_tmpTerminalCode,_tmpCheckoutLane,_tmpDeviceId,_tmpDeviceModel,_tmpAcquirerTerminalId,_tmpStatus,_tmpIsActive,_tmpLastHeartbeatAt,_tmpBoundAt);
              _result.add(_item);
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

   @NonNull
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
