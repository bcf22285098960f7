/*
 * Maps EngagementPolicyEntity objects to and from rows of the engagement_policies table, keyed by
 * store_id, to implement the EngagementPolicyDao interface with Room. Writes go through one
 * upsertion adapter that pairs an INSERT with an UPDATE ... WHERE store_id = ?. Both statements
 * bind the same twenty columns in the same order and run inside a transaction through
 * CoroutinesRoom. Reads use one single-row SELECT in two ways: once, as a suspend call that
 * returns the entity or null, or as a Flow that re-runs the query whenever the table changes.
 * Booleans are stored as 1/0, BigDecimal and Instant values pass through a Converters instance as
 * strings, and each nullable column is tested with isNull before it is read.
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

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Final Room DAO implementation whose state is only the database handle, the upsert adapter and
 * the converter instance. All three are created once and shared by every call, so the class holds
 * no per-call state.
 */
@SuppressWarnings("unchecked")
public final class EngagementPolicyDao_Impl implements EngagementPolicyDao {
  /**
   * Database that every statement, transaction and cursor in this class runs against. It is also
   * the target of the table-invalidation tracking that drives observePolicy.
   */
  private final RoomDatabase __db;
  /**
   * Holds the insert adapter and the update adapter built in the constructor. Room's upsertion
   * adapter tries the insert first and runs the update when the insert fails on a uniqueness
   * conflict, so one call either creates or replaces a store's row.
   */
  private final EntityUpsertionAdapter<EngagementPolicyEntity> __upsertionAdapterOfEngagementPolicyEntity;

  /**
   * Converters instance used in both directions: fromBigDecimal and fromInstant when binding,
   * toBigDecimal and toInstant when reading. Because this class creates it itself,
   * getRequiredConverters has nothing to report.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds both halves of the upsert adapter against the given database. Each half prepares its
   * SQL through createQuery and fills the placeholders in bind, so each column's position must
   * stay the same in the SQL text and in the bind calls.
   */
  public EngagementPolicyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfEngagementPolicyEntity = new EntityUpsertionAdapter<EngagementPolicyEntity>(new EntityInsertionAdapter<EngagementPolicyEntity>(__db) {
      @Override
      protected String createQuery() {
        // Twenty placeholders in a fixed column order. Position N in this list is the index passed
        // to the bind call for that column below, so adding or reordering a column means changing
        // both places together.
        return "INSERT INTO `engagement_policies` (`store_id`,`program_name`,`loyalty_enabled`,`currency_per_point`,`minimum_redeem_points`,`minimum_redeem_amount`,`max_basket_coverage_percent`,`allow_partial_redemption`,`split_tender_enabled`,`max_tenders_per_sale`,`allow_card`,`allow_mobile_wallet`,`allow_loyalty_points`,`allow_cash`,`allow_wallet_and_loyalty_same_basket`,`allow_card_and_cash_same_basket`,`require_supervisor_for_mixed_tender_refunds`,`rewards_json`,`promotions_json`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final EngagementPolicyEntity entity) {
        // store_id comes from a primitive long getter, so it is always bound as a number and never
        // as NULL.
        statement.bindLong(1, entity.getStoreId());
        // Nullable text columns are bound as SQL NULL when the getter returns null, and as the
        // string itself otherwise.
        if (entity.getProgramName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getProgramName());
        }
        // Booleans are stored as integers, true as 1 and false as 0. The read paths turn any
        // non-zero value back into true.
        final int _tmp = entity.getLoyaltyEnabled() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // The BigDecimal is turned into a string by the converter. Whatever the converter returns,
        // a null result binds NULL and anything else binds that text, so the column holds the
        // converter's string form rather than a floating-point number.
        final String _tmp_1 = __converters.fromBigDecimal(entity.getCurrencyPerPoint());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // Nullable Integer: it is checked for null before bindLong, because unboxing a null
        // Integer would throw a NullPointerException.
        if (entity.getMinimumRedeemPoints() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getMinimumRedeemPoints());
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getMinimumRedeemAmount());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        // Same null-then-unbox pattern as the minimum points. A null means no coverage percent is
        // stored, and it is kept apart from a stored 0.
        if (entity.getMaxBasketCoveragePercent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMaxBasketCoveragePercent());
        }
        final int _tmp_3 = entity.getAllowPartialRedemption() ? 1 : 0;
        statement.bindLong(8, _tmp_3);
        final int _tmp_4 = entity.getSplitTenderEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_4);
        // A null maximum tender count is stored as NULL, so on read it comes back as null rather
        // than 0.
        if (entity.getMaxTendersPerSale() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getMaxTendersPerSale());
        }
        final int _tmp_5 = entity.getAllowCard() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        final int _tmp_6 = entity.getAllowMobileWallet() ? 1 : 0;
        statement.bindLong(12, _tmp_6);
        final int _tmp_7 = entity.getAllowLoyaltyPoints() ? 1 : 0;
        statement.bindLong(13, _tmp_7);
        final int _tmp_8 = entity.getAllowCash() ? 1 : 0;
        statement.bindLong(14, _tmp_8);
        final int _tmp_9 = entity.getAllowWalletAndLoyaltySameBasket() ? 1 : 0;
        statement.bindLong(15, _tmp_9);
        final int _tmp_10 = entity.getAllowCardAndCashSameBasket() ? 1 : 0;
        statement.bindLong(16, _tmp_10);
        final int _tmp_11 = entity.getRequireSupervisorForMixedTenderRefunds() ? 1 : 0;
        statement.bindLong(17, _tmp_11);
        if (entity.getRewardsJson() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRewardsJson());
        }
        if (entity.getPromotionsJson() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPromotionsJson());
        }
        // updated_at is stored as the converter's string form of the Instant. A null from the
        // converter leaves the column NULL.
        final String _tmp_12 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_12 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_12);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<EngagementPolicyEntity>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites all twenty columns of the row whose store_id equals the 21st placeholder.
        // Because store_id is both set and matched with the same value, the update never changes
        // which store the row belongs to.
        return "UPDATE `engagement_policies` SET `store_id` = ?,`program_name` = ?,`loyalty_enabled` = ?,`currency_per_point` = ?,`minimum_redeem_points` = ?,`minimum_redeem_amount` = ?,`max_basket_coverage_percent` = ?,`allow_partial_redemption` = ?,`split_tender_enabled` = ?,`max_tenders_per_sale` = ?,`allow_card` = ?,`allow_mobile_wallet` = ?,`allow_loyalty_points` = ?,`allow_cash` = ?,`allow_wallet_and_loyalty_same_basket` = ?,`allow_card_and_cash_same_basket` = ?,`require_supervisor_for_mixed_tender_refunds` = ?,`rewards_json` = ?,`promotions_json` = ?,`updated_at` = ? WHERE `store_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final EngagementPolicyEntity entity) {
        // Positions 1 to 20 repeat the insert binding exactly. The two bind methods must be kept
        // in step, or an upsert that falls back to update would write values into the wrong
        // columns.
        statement.bindLong(1, entity.getStoreId());
        if (entity.getProgramName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getProgramName());
        }
        final int _tmp = entity.getLoyaltyEnabled() ? 1 : 0;
        statement.bindLong(3, _tmp);
        final String _tmp_1 = __converters.fromBigDecimal(entity.getCurrencyPerPoint());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        if (entity.getMinimumRedeemPoints() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getMinimumRedeemPoints());
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getMinimumRedeemAmount());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        if (entity.getMaxBasketCoveragePercent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMaxBasketCoveragePercent());
        }
        final int _tmp_3 = entity.getAllowPartialRedemption() ? 1 : 0;
        statement.bindLong(8, _tmp_3);
        final int _tmp_4 = entity.getSplitTenderEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_4);
        if (entity.getMaxTendersPerSale() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getMaxTendersPerSale());
        }
        final int _tmp_5 = entity.getAllowCard() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        final int _tmp_6 = entity.getAllowMobileWallet() ? 1 : 0;
        statement.bindLong(12, _tmp_6);
        final int _tmp_7 = entity.getAllowLoyaltyPoints() ? 1 : 0;
        statement.bindLong(13, _tmp_7);
        final int _tmp_8 = entity.getAllowCash() ? 1 : 0;
        statement.bindLong(14, _tmp_8);
        final int _tmp_9 = entity.getAllowWalletAndLoyaltySameBasket() ? 1 : 0;
        statement.bindLong(15, _tmp_9);
        final int _tmp_10 = entity.getAllowCardAndCashSameBasket() ? 1 : 0;
        statement.bindLong(16, _tmp_10);
        final int _tmp_11 = entity.getRequireSupervisorForMixedTenderRefunds() ? 1 : 0;
        statement.bindLong(17, _tmp_11);
        if (entity.getRewardsJson() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRewardsJson());
        }
        if (entity.getPromotionsJson() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPromotionsJson());
        }
        final String _tmp_12 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_12 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_12);
        }
        // The key for the WHERE clause is the entity's own storeId. For example, an entity with
        // storeId 7 updates only the row where store_id = 7, and if no such row exists the update
        // touches nothing.
        statement.bindLong(21, entity.getStoreId());
      }
    });
  }

  /**
   * Suspend implementation. CoroutinesRoom.execute runs the callable off the caller's thread (the
   * true flag marks it as transactional) and resumes $completion with Unit when it finishes, or
   * with the exception if it fails.
   */
  @Override
  public Object upsertPolicy(final EngagementPolicyEntity policy,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // An explicit transaction wraps the upsert, so its insert attempt and any update fallback
        // commit or roll back as one unit.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfEngagementPolicyEntity.upsert(policy);
          // This flag must be set after the upsert and before endTransaction. If the upsert
          // throws, the line is skipped and endTransaction rolls the work back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both the success path and the failure path, so the transaction is always
          // closed even when the upsert throws.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * One-shot read of the policy for a store. It resolves to the mapped entity, or to null when no
   * row has that store_id.
   */
  @Override
  public Object getPolicy(final long storeId,
      final Continuation<? super EngagementPolicyEntity> $completion) {
    // LIMIT 1 with moveToFirst below means at most one row is ever mapped, even if more rows
    // matched.
    final String _sql = "SELECT * FROM engagement_policies WHERE store_id = ? LIMIT 1";
    // Takes a pooled query object sized for one argument. It must be released once the read ends,
    // which the finally block at the end does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indexes start at 1, so the single store_id placeholder is bound at index 1.
    _statement.bindLong(_argIndex, storeId);
    // The cancellation signal lets CoroutinesRoom stop the query if the calling coroutine is
    // cancelled while the query is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction. A single SELECT statement sees one
    // consistent state on its own.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EngagementPolicyEntity>() {
      @Override
      @Nullable
      public EngagementPolicyEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than by position, so SELECT * still maps
          // correctly if the table's column order differs. A missing column makes the lookup throw
          // instead of reading the wrong data.
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfProgramName = CursorUtil.getColumnIndexOrThrow(_cursor, "program_name");
          final int _cursorIndexOfLoyaltyEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "loyalty_enabled");
          final int _cursorIndexOfCurrencyPerPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_per_point");
          final int _cursorIndexOfMinimumRedeemPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_redeem_points");
          final int _cursorIndexOfMinimumRedeemAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_redeem_amount");
          final int _cursorIndexOfMaxBasketCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "max_basket_coverage_percent");
          final int _cursorIndexOfAllowPartialRedemption = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_partial_redemption");
          final int _cursorIndexOfSplitTenderEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "split_tender_enabled");
          final int _cursorIndexOfMaxTendersPerSale = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tenders_per_sale");
          final int _cursorIndexOfAllowCard = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_card");
          final int _cursorIndexOfAllowMobileWallet = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_mobile_wallet");
          final int _cursorIndexOfAllowLoyaltyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_loyalty_points");
          final int _cursorIndexOfAllowCash = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_cash");
          final int _cursorIndexOfAllowWalletAndLoyaltySameBasket = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_wallet_and_loyalty_same_basket");
          final int _cursorIndexOfAllowCardAndCashSameBasket = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_card_and_cash_same_basket");
          final int _cursorIndexOfRequireSupervisorForMixedTenderRefunds = CursorUtil.getColumnIndexOrThrow(_cursor, "require_supervisor_for_mixed_tender_refunds");
          final int _cursorIndexOfRewardsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "rewards_json");
          final int _cursorIndexOfPromotionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "promotions_json");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final EngagementPolicyEntity _result;
          // moveToFirst returns false on an empty result. In that case the method takes the else
          // branch and yields null instead of building an entity.
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            // store_id is read without an isNull check because the entity takes it as a primitive
            // long.
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final String _tmpProgramName;
            // isNull is checked first so that a NULL column becomes a Java null and is never
            // mistaken for a stored value.
            if (_cursor.isNull(_cursorIndexOfProgramName)) {
              _tmpProgramName = null;
            } else {
              _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
            }
            final boolean _tmpLoyaltyEnabled;
            final int _tmp;
            // Any non-zero integer counts as true. For example, a stored 1 reads as true and a
            // stored 0 reads as false.
            _tmp = _cursor.getInt(_cursorIndexOfLoyaltyEnabled);
            _tmpLoyaltyEnabled = _tmp != 0;
            final BigDecimal _tmpCurrencyPerPoint;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCurrencyPerPoint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCurrencyPerPoint);
            }
            // The text read from the column, or null, is handed to the converter to rebuild the
            // BigDecimal, which mirrors the fromBigDecimal call used when writing.
            _tmpCurrencyPerPoint = __converters.toBigDecimal(_tmp_1);
            final Integer _tmpMinimumRedeemPoints;
            if (_cursor.isNull(_cursorIndexOfMinimumRedeemPoints)) {
              _tmpMinimumRedeemPoints = null;
            } else {
              // The value is read only after isNull has confirmed the column is non-NULL, so a
              // missing minimum stays null rather than becoming 0.
              _tmpMinimumRedeemPoints = _cursor.getInt(_cursorIndexOfMinimumRedeemPoints);
            }
            final BigDecimal _tmpMinimumRedeemAmount;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMinimumRedeemAmount)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMinimumRedeemAmount);
            }
            _tmpMinimumRedeemAmount = __converters.toBigDecimal(_tmp_2);
            final Integer _tmpMaxBasketCoveragePercent;
            if (_cursor.isNull(_cursorIndexOfMaxBasketCoveragePercent)) {
              _tmpMaxBasketCoveragePercent = null;
            } else {
              _tmpMaxBasketCoveragePercent = _cursor.getInt(_cursorIndexOfMaxBasketCoveragePercent);
            }
            final boolean _tmpAllowPartialRedemption;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowPartialRedemption);
            _tmpAllowPartialRedemption = _tmp_3 != 0;
            final boolean _tmpSplitTenderEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSplitTenderEnabled);
            _tmpSplitTenderEnabled = _tmp_4 != 0;
            final Integer _tmpMaxTendersPerSale;
            if (_cursor.isNull(_cursorIndexOfMaxTendersPerSale)) {
              _tmpMaxTendersPerSale = null;
            } else {
              _tmpMaxTendersPerSale = _cursor.getInt(_cursorIndexOfMaxTendersPerSale);
            }
            final boolean _tmpAllowCard;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAllowCard);
            _tmpAllowCard = _tmp_5 != 0;
            final boolean _tmpAllowMobileWallet;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowMobileWallet);
            _tmpAllowMobileWallet = _tmp_6 != 0;
            final boolean _tmpAllowLoyaltyPoints;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowLoyaltyPoints);
            _tmpAllowLoyaltyPoints = _tmp_7 != 0;
            final boolean _tmpAllowCash;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfAllowCash);
            _tmpAllowCash = _tmp_8 != 0;
            final boolean _tmpAllowWalletAndLoyaltySameBasket;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfAllowWalletAndLoyaltySameBasket);
            _tmpAllowWalletAndLoyaltySameBasket = _tmp_9 != 0;
            final boolean _tmpAllowCardAndCashSameBasket;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfAllowCardAndCashSameBasket);
            _tmpAllowCardAndCashSameBasket = _tmp_10 != 0;
            final boolean _tmpRequireSupervisorForMixedTenderRefunds;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfRequireSupervisorForMixedTenderRefunds);
            _tmpRequireSupervisorForMixedTenderRefunds = _tmp_11 != 0;
            final String _tmpRewardsJson;
            if (_cursor.isNull(_cursorIndexOfRewardsJson)) {
              _tmpRewardsJson = null;
            } else {
              _tmpRewardsJson = _cursor.getString(_cursorIndexOfRewardsJson);
            }
            final String _tmpPromotionsJson;
            if (_cursor.isNull(_cursorIndexOfPromotionsJson)) {
              _tmpPromotionsJson = null;
            } else {
              _tmpPromotionsJson = _cursor.getString(_cursorIndexOfPromotionsJson);
            }
            final Instant _tmpUpdatedAt;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            // The Instant is rebuilt by the converter from the stored string, or from null when
            // the column is NULL.
            _tmpUpdatedAt = __converters.toInstant(_tmp_12);
            // The constructor arguments follow the entity's parameter order, which is the same as
            // the column order of the insert. Reordering the entity's parameters requires
            // reordering this call.
            _result = new EngagementPolicyEntity(_tmpStoreId,_tmpProgramName,_tmpLoyaltyEnabled,_tmpCurrencyPerPoint,_tmpMinimumRedeemPoints,_tmpMinimumRedeemAmount,_tmpMaxBasketCoveragePercent,_tmpAllowPartialRedemption,_tmpSplitTenderEnabled,_tmpMaxTendersPerSale,_tmpAllowCard,_tmpAllowMobileWallet,_tmpAllowLoyaltyPoints,_tmpAllowCash,_tmpAllowWalletAndLoyaltySameBasket,_tmpAllowCardAndCashSameBasket,_tmpRequireSupervisorForMixedTenderRefunds,_tmpRewardsJson,_tmpPromotionsJson,_tmpUpdatedAt);
          } else {
            // No matching row yields null, which is what the caller of getPolicy receives.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled statement in finally means both happen
          // even if mapping a column throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the current policy for a store, or null when there is none. It emits
   * again after writes to engagement_policies, including writes made by upsertPolicy.
   */
  @Override
  public Flow<EngagementPolicyEntity> observePolicy(final long storeId) {
    // Uses the same single-row query as getPolicy, so one-shot and observed reads map rows
    // identically.
    final String _sql = "SELECT * FROM engagement_policies WHERE store_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The store_id is bound once, when the Flow is created. Every later re-query reuses this bound
    // statement.
    _statement.bindLong(_argIndex, storeId);
    // The table list tells Room which invalidations trigger a re-run. Any change to
    // engagement_policies re-runs the callable, even a change to another store's row, so the Flow
    // may emit an equal value again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"engagement_policies"}, new Callable<EngagementPolicyEntity>() {
      @Override
      @Nullable
      public EngagementPolicyEntity call() throws Exception {
        // Each emission opens a fresh cursor on the same prepared statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
          final int _cursorIndexOfProgramName = CursorUtil.getColumnIndexOrThrow(_cursor, "program_name");
          final int _cursorIndexOfLoyaltyEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "loyalty_enabled");
          final int _cursorIndexOfCurrencyPerPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_per_point");
          final int _cursorIndexOfMinimumRedeemPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_redeem_points");
          final int _cursorIndexOfMinimumRedeemAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_redeem_amount");
          final int _cursorIndexOfMaxBasketCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "max_basket_coverage_percent");
          final int _cursorIndexOfAllowPartialRedemption = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_partial_redemption");
          final int _cursorIndexOfSplitTenderEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "split_tender_enabled");
          final int _cursorIndexOfMaxTendersPerSale = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tenders_per_sale");
          final int _cursorIndexOfAllowCard = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_card");
          final int _cursorIndexOfAllowMobileWallet = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_mobile_wallet");
          final int _cursorIndexOfAllowLoyaltyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_loyalty_points");
          final int _cursorIndexOfAllowCash = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_cash");
          final int _cursorIndexOfAllowWalletAndLoyaltySameBasket = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_wallet_and_loyalty_same_basket");
          final int _cursorIndexOfAllowCardAndCashSameBasket = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_card_and_cash_same_basket");
          final int _cursorIndexOfRequireSupervisorForMixedTenderRefunds = CursorUtil.getColumnIndexOrThrow(_cursor, "require_supervisor_for_mixed_tender_refunds");
          final int _cursorIndexOfRewardsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "rewards_json");
          final int _cursorIndexOfPromotionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "promotions_json");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final EngagementPolicyEntity _result;
          // As in getPolicy, an empty result produces a null emission rather than ending the Flow.
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final String _tmpProgramName;
            if (_cursor.isNull(_cursorIndexOfProgramName)) {
              _tmpProgramName = null;
            } else {
              _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
            }
            final boolean _tmpLoyaltyEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLoyaltyEnabled);
            _tmpLoyaltyEnabled = _tmp != 0;
            final BigDecimal _tmpCurrencyPerPoint;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCurrencyPerPoint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCurrencyPerPoint);
            }
            _tmpCurrencyPerPoint = __converters.toBigDecimal(_tmp_1);
            final Integer _tmpMinimumRedeemPoints;
            if (_cursor.isNull(_cursorIndexOfMinimumRedeemPoints)) {
              _tmpMinimumRedeemPoints = null;
            } else {
              _tmpMinimumRedeemPoints = _cursor.getInt(_cursorIndexOfMinimumRedeemPoints);
            }
            final BigDecimal _tmpMinimumRedeemAmount;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMinimumRedeemAmount)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMinimumRedeemAmount);
            }
            _tmpMinimumRedeemAmount = __converters.toBigDecimal(_tmp_2);
            final Integer _tmpMaxBasketCoveragePercent;
            if (_cursor.isNull(_cursorIndexOfMaxBasketCoveragePercent)) {
              _tmpMaxBasketCoveragePercent = null;
            } else {
              _tmpMaxBasketCoveragePercent = _cursor.getInt(_cursorIndexOfMaxBasketCoveragePercent);
            }
            final boolean _tmpAllowPartialRedemption;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowPartialRedemption);
            _tmpAllowPartialRedemption = _tmp_3 != 0;
            final boolean _tmpSplitTenderEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSplitTenderEnabled);
            _tmpSplitTenderEnabled = _tmp_4 != 0;
            final Integer _tmpMaxTendersPerSale;
            if (_cursor.isNull(_cursorIndexOfMaxTendersPerSale)) {
              _tmpMaxTendersPerSale = null;
            } else {
              _tmpMaxTendersPerSale = _cursor.getInt(_cursorIndexOfMaxTendersPerSale);
            }
            final boolean _tmpAllowCard;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAllowCard);
            _tmpAllowCard = _tmp_5 != 0;
            final boolean _tmpAllowMobileWallet;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowMobileWallet);
            _tmpAllowMobileWallet = _tmp_6 != 0;
            final boolean _tmpAllowLoyaltyPoints;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowLoyaltyPoints);
            _tmpAllowLoyaltyPoints = _tmp_7 != 0;
            final boolean _tmpAllowCash;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfAllowCash);
            _tmpAllowCash = _tmp_8 != 0;
            final boolean _tmpAllowWalletAndLoyaltySameBasket;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfAllowWalletAndLoyaltySameBasket);
            _tmpAllowWalletAndLoyaltySameBasket = _tmp_9 != 0;
            final boolean _tmpAllowCardAndCashSameBasket;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfAllowCardAndCashSameBasket);
            _tmpAllowCardAndCashSameBasket = _tmp_10 != 0;
            final boolean _tmpRequireSupervisorForMixedTenderRefunds;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfRequireSupervisorForMixedTenderRefunds);
            _tmpRequireSupervisorForMixedTenderRefunds = _tmp_11 != 0;
            final String _tmpRewardsJson;
            if (_cursor.isNull(_cursorIndexOfRewardsJson)) {
              _tmpRewardsJson = null;
            } else {
              _tmpRewardsJson = _cursor.getString(_cursorIndexOfRewardsJson);
            }
            final String _tmpPromotionsJson;
            if (_cursor.isNull(_cursorIndexOfPromotionsJson)) {
              _tmpPromotionsJson = null;
            } else {
              _tmpPromotionsJson = _cursor.getString(_cursorIndexOfPromotionsJson);
            }
            final Instant _tmpUpdatedAt;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __converters.toInstant(_tmp_12);
            _result = new EngagementPolicyEntity(_tmpStoreId,_tmpProgramName,_tmpLoyaltyEnabled,_tmpCurrencyPerPoint,_tmpMinimumRedeemPoints,_tmpMinimumRedeemAmount,_tmpMaxBasketCoveragePercent,_tmpAllowPartialRedemption,_tmpSplitTenderEnabled,_tmpMaxTendersPerSale,_tmpAllowCard,_tmpAllowMobileWallet,_tmpAllowLoyaltyPoints,_tmpAllowCash,_tmpAllowWalletAndLoyaltySameBasket,_tmpAllowCardAndCashSameBasket,_tmpRequireSupervisorForMixedTenderRefunds,_tmpRewardsJson,_tmpPromotionsJson,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must remain usable for the next
          // re-query, so it is not released on each emission.
          _cursor.close();
        }
      }

      // Releases the pooled statement when the callable itself is finalized, which is after the
      // Flow can no longer re-run the query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reports the type converters Room must supply from outside. The list is empty because this
   * class builds its own Converters instance.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
