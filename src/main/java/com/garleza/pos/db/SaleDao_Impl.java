/*
 * Writes and reads one sale and the rows tied to it by local_sale_id: sale lines, tenders, one
 * receipt, refunds and refund lines. Sales and receipts are written through upsert adapters that
 * insert and fall back to an update on a key conflict, while tenders, refunds and refund lines use
 * INSERT OR REPLACE, sale lines use INSERT OR ABORT, and separate DELETE statements clear each
 * child table for a sale. Every aggregate read runs in one transaction: it selects sales rows,
 * then __readSaleAggregates gathers their keys, fetches each child table with one IN query per
 * table, and pairs the results with each sales row. Flows re-query when any of the six tables
 * changes.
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
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for a sale and the rows that hang off it by local_sale_id: sale_lines, tenders,
 * the receipt, refunds and refund_lines. Each SaleAggregate query reads the sales rows and then
 * every relation in the same transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SaleDao_Impl implements SaleDao {
  // The database behind every adapter, statement and query here; write methods and aggregate reads
  // open their transactions on it.
  private final RoomDatabase __db;

  // Shared converter for BigDecimal, Instant and LocalSyncState values, used both when binding and
  // when reading rows, so stored text and rebuilt values stay in one format.
  private final Converters __converters = new Converters();

  // Insert-then-update writer for sales, used by upsertSale so an existing sale row is updated in
  // place.
  private final EntityUpsertionAdapter<SaleEntity> __upsertionAdapterOfSaleEntity;

  // Plain inserter for sale lines; conflicting ids abort the insert.
  private final EntityInsertionAdapter<SaleLineEntity> __insertionAdapterOfSaleLineEntity;

  // Inserter for tenders that replaces a conflicting row.
  private final EntityInsertionAdapter<TenderEntity> __insertionAdapterOfTenderEntity;

  // Insert-then-update writer for receipts, used by upsertReceipt.
  private final EntityUpsertionAdapter<ReceiptEntity> __upsertionAdapterOfReceiptEntity;

  // Inserter for refunds that replaces a conflicting row.
  private final EntityInsertionAdapter<RefundEntity> __insertionAdapterOfRefundEntity;

  // Inserter for refund lines that replaces a conflicting row.
  private final EntityInsertionAdapter<RefundLineEntity> __insertionAdapterOfRefundLineEntity;

  // Each of these five shared statements deletes one child table's rows for a single
  // local_sale_id, compiled once and reused across calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteLinesForSale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTendersForSale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReceiptForSale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRefundLinesForSale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRefundsForSale;

  // Shared UPDATE that moves sales from one terminal id to another.
  private final SharedSQLiteStatement __preparedStmtOfReassignTerminalId;

  public SaleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // A sale is upserted, never replaced: REPLACE deletes the old row first, and with foreign
    // keys on that delete cascades to the sale's lines, tenders, receipt and refunds.
    this.__upsertionAdapterOfSaleEntity = new EntityUpsertionAdapter<SaleEntity>(new EntityInsertionAdapter<SaleEntity>(__db) {
      // First half of the upsert: a plain INSERT that raises on a key conflict, which is what lets
      // the adapter switch to the UPDATE below.
      @Override
      @NonNull
      protected String createQuery() {
        // No OR clause, so a row whose key already exists makes this insert fail instead of being
        // deleted and rewritten.
        return "INSERT INTO `sales` (`local_sale_id`,`remote_sale_id`,`sale_reference`,`local_session_id`,`remote_session_id`,`store_id`,`terminal_id`,`currency`,`sale_status`,`store_alias`,`customer_profile_id`,`linked_user_profile_id`,`customer_ref`,`customer_name`,`customer_phone_number`,`customer_email`,`loyalty_card_number`,`applied_promotion_id`,`applied_promotion_title`,`applied_reward_id`,`applied_reward_name`,`applied_reward_points_cost`,`applied_reward_value`,`loyalty_points_awarded`,`loyalty_points_redeemed`,`sale_code`,`qr_payload`,`total_amount`,`paid_amount`,`refunded_amount`,`note`,`created_at`,`updated_at`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SaleEntity entity) {
        // Placeholders 1 to 34 follow the column list above; the update's bind repeats the same
        // order for its SET clause.
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalSaleId());
        }
        if (entity.getRemoteSaleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRemoteSaleId());
        }
        if (entity.getSaleReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSaleReference());
        }
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocalSessionId());
        }
        if (entity.getRemoteSessionId() == null) {
          statement.bindNull(5);
        } else {
          // remote_session_id is a nullable Long, bound as a long when present and NULL otherwise.
          statement.bindLong(5, entity.getRemoteSessionId());
        }
        // store_id and terminal_id are primitive longs on the entity and are bound without a null
        // branch.
        statement.bindLong(6, entity.getStoreId());
        statement.bindLong(7, entity.getTerminalId());
        if (entity.getCurrency() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCurrency());
        }
        if (entity.getSaleStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSaleStatus());
        }
        if (entity.getStoreAlias() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getStoreAlias());
        }
        if (entity.getCustomerProfileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getCustomerProfileId());
        }
        if (entity.getLinkedUserProfileId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getLinkedUserProfileId());
        }
        if (entity.getCustomerRef() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCustomerRef());
        }
        if (entity.getCustomerName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCustomerName());
        }
        if (entity.getCustomerPhoneNumber() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCustomerPhoneNumber());
        }
        if (entity.getCustomerEmail() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomerEmail());
        }
        if (entity.getLoyaltyCardNumber() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getLoyaltyCardNumber());
        }
        if (entity.getAppliedPromotionId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAppliedPromotionId());
        }
        if (entity.getAppliedPromotionTitle() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAppliedPromotionTitle());
        }
        if (entity.getAppliedRewardId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getAppliedRewardId());
        }
        if (entity.getAppliedRewardName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAppliedRewardName());
        }
        if (entity.getAppliedRewardPointsCost() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getAppliedRewardPointsCost());
        }
        // Money and point values go through the BigDecimal converter and are stored as text, so no
        // precision is lost in a floating-point column.
        final String _tmp = __converters.fromBigDecimal(entity.getAppliedRewardValue());
        if (_tmp == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getLoyaltyPointsAwarded());
        if (_tmp_1 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_1);
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getLoyaltyPointsRedeemed());
        if (_tmp_2 == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, _tmp_2);
        }
        if (entity.getSaleCode() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getSaleCode());
        }
        if (entity.getQrPayload() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getQrPayload());
        }
        final String _tmp_3 = __converters.fromBigDecimal(entity.getTotalAmount());
        if (_tmp_3 == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, _tmp_3);
        }
        final String _tmp_4 = __converters.fromBigDecimal(entity.getPaidAmount());
        if (_tmp_4 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_4);
        }
        final String _tmp_5 = __converters.fromBigDecimal(entity.getRefundedAmount());
        if (_tmp_5 == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, _tmp_5);
        }
        if (entity.getNote() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNote());
        }
        final String _tmp_6 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_6 == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, _tmp_6);
        }
        final String _tmp_7 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_7 == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, _tmp_7);
        }
        // sync_state is stored as the converter's text for LocalSyncState; the observeActiveSales
        // filter compares against that stored text.
        final String _tmp_8 = __converters.fromLocalSyncState(entity.getSyncState());
        if (_tmp_8 == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, _tmp_8);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SaleEntity>(__db) {
      // Second half of the upsert: when the insert conflicts, the adapter runs this UPDATE with
      // the same entity.
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, including local_sale_id itself, is in the SET list; the 35th placeholder
        // is the WHERE key.
        return "UPDATE `sales` SET `local_sale_id` = ?,`remote_sale_id` = ?,`sale_reference` = ?,`local_session_id` = ?,`remote_session_id` = ?,`store_id` = ?,`terminal_id` = ?,`currency` = ?,`sale_status` = ?,`store_alias` = ?,`customer_profile_id` = ?,`linked_user_profile_id` = ?,`customer_ref` = ?,`customer_name` = ?,`customer_phone_number` = ?,`customer_email` = ?,`loyalty_card_number` = ?,`applied_promotion_id` = ?,`applied_promotion_title` = ?,`applied_reward_id` = ?,`applied_reward_name` = ?,`applied_reward_points_cost` = ?,`applied_reward_value` = ?,`loyalty_points_awarded` = ?,`loyalty_points_redeemed` = ?,`sale_code` = ?,`qr_payload` = ?,`total_amount` = ?,`paid_amount` = ?,`refunded_amount` = ?,`note` = ?,`created_at` = ?,`updated_at` = ?,`sync_state` = ? WHERE `local_sale_id` = ?";
      }

      // Binds the same 34 values in the same order as the insert, then the key once more for the
      // WHERE.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SaleEntity entity) {
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalSaleId());
        }
        if (entity.getRemoteSaleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRemoteSaleId());
        }
        if (entity.getSaleReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSaleReference());
        }
        if (entity.getLocalSessionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocalSessionId());
        }
        if (entity.getRemoteSessionId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getRemoteSessionId());
        }
        statement.bindLong(6, entity.getStoreId());
        statement.bindLong(7, entity.getTerminalId());
        if (entity.getCurrency() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCurrency());
        }
        if (entity.getSaleStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSaleStatus());
        }
        if (entity.getStoreAlias() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getStoreAlias());
        }
        if (entity.getCustomerProfileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getCustomerProfileId());
        }
        if (entity.getLinkedUserProfileId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getLinkedUserProfileId());
        }
        if (entity.getCustomerRef() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCustomerRef());
        }
        if (entity.getCustomerName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCustomerName());
        }
        if (entity.getCustomerPhoneNumber() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCustomerPhoneNumber());
        }
        if (entity.getCustomerEmail() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomerEmail());
        }
        if (entity.getLoyaltyCardNumber() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getLoyaltyCardNumber());
        }
        if (entity.getAppliedPromotionId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAppliedPromotionId());
        }
        if (entity.getAppliedPromotionTitle() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAppliedPromotionTitle());
        }
        if (entity.getAppliedRewardId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getAppliedRewardId());
        }
        if (entity.getAppliedRewardName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getAppliedRewardName());
        }
        if (entity.getAppliedRewardPointsCost() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getAppliedRewardPointsCost());
        }
        final String _tmp = __converters.fromBigDecimal(entity.getAppliedRewardValue());
        if (_tmp == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getLoyaltyPointsAwarded());
        if (_tmp_1 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_1);
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getLoyaltyPointsRedeemed());
        if (_tmp_2 == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, _tmp_2);
        }
        if (entity.getSaleCode() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getSaleCode());
        }
        if (entity.getQrPayload() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getQrPayload());
        }
        final String _tmp_3 = __converters.fromBigDecimal(entity.getTotalAmount());
        if (_tmp_3 == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, _tmp_3);
        }
        final String _tmp_4 = __converters.fromBigDecimal(entity.getPaidAmount());
        if (_tmp_4 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_4);
        }
        final String _tmp_5 = __converters.fromBigDecimal(entity.getRefundedAmount());
        if (_tmp_5 == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, _tmp_5);
        }
        if (entity.getNote() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNote());
        }
        final String _tmp_6 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_6 == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, _tmp_6);
        }
        final String _tmp_7 = __converters.fromInstant(entity.getUpdatedAt());
        if (_tmp_7 == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, _tmp_7);
        }
        final String _tmp_8 = __converters.fromLocalSyncState(entity.getSyncState());
        if (_tmp_8 == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, _tmp_8);
        }
        // Placeholder 35 is the WHERE key, the same id as placeholder 1, so the key column is
        // rewritten to its own value and the right row is matched.
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getLocalSaleId());
        }
      }
    });
    // Inserter for sale lines; with ABORT a duplicate line id raises instead of overwriting the
    // row.
    this.__insertionAdapterOfSaleLineEntity = new EntityInsertionAdapter<SaleLineEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Because of ABORT, rewriting a sale's lines means clearing them first with
        // deleteLinesForSale; each of the two calls commits on its own.
        return "INSERT OR ABORT INTO `sale_lines` (`local_line_id`,`local_sale_id`,`line_number`,`item_id`,`sku`,`barcode`,`price_source`,`manual_price_override`,`item_name`,`quantity`,`unit_price`,`tax_amount`,`discount_amount`,`line_total`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SaleLineEntity entity) {
        if (entity.getLocalLineId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalLineId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalSaleId());
        }
        // line_number is a primitive int and is always bound as a number.
        statement.bindLong(3, entity.getLineNumber());
        if (entity.getItemId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getItemId());
        }
        if (entity.getSku() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSku());
        }
        if (entity.getBarcode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getBarcode());
        }
        if (entity.getPriceSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPriceSource());
        }
        // The boolean is stored as 1 or 0; the reader turns any non-zero value back into true.
        final int _tmp = entity.getManualPriceOverride() ? 1 : 0;
        statement.bindLong(8, _tmp);
        if (entity.getItemName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getItemName());
        }
        // Quantity, unit price, tax, discount and line total are stored as BigDecimal text.
        final String _tmp_1 = __converters.fromBigDecimal(entity.getQuantity());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        final String _tmp_2 = __converters.fromBigDecimal(entity.getUnitPrice());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = __converters.fromBigDecimal(entity.getTaxAmount());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = __converters.fromBigDecimal(entity.getDiscountAmount());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        final String _tmp_5 = __converters.fromBigDecimal(entity.getLineTotal());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_5);
        }
      }
    };
    // Inserter for tenders; on a key conflict the old row is deleted and this one inserted in its
    // place, so every column takes the new entity's value.
    this.__insertionAdapterOfTenderEntity = new EntityInsertionAdapter<TenderEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 23 placeholders follow this column list; the reader looks columns up by name, so
        // their order matters only for this bind.
        return "INSERT OR REPLACE INTO `tenders` (`local_tender_id`,`remote_tender_id`,`remote_tender_ref`,`local_sale_id`,`tender_reference`,`tender_type`,`tender_status`,`amount`,`refunded_amount`,`currency`,`provider_reference`,`provider_transaction_reference`,`provider_code`,`provider_occurred_at`,`external_reference`,`approval_code`,`card_brand`,`card_last4`,`message`,`captured_at`,`refunded_at`,`created_at`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TenderEntity entity) {
        if (entity.getLocalTenderId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLocalTenderId());
        }
        if (entity.getRemoteTenderId() == null) {
          statement.bindNull(2);
        } else {
          // remote_tender_id is a nullable Long, NULL until it has a value.
          statement.bindLong(2, entity.getRemoteTenderId());
        }
        if (entity.getRemoteTenderRef() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRemoteTenderRef());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocalSaleId());
        }
        if (entity.getTenderReference() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTenderReference());
        }
        if (entity.getTenderType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTenderType());
        }
        if (entity.getTenderStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTenderStatus());
        }
        // amount and refunded_amount are BigDecimal values stored as text.
        final String _tmp = __converters.fromBigDecimal(entity.getAmount());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getRefundedAmount());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_1);
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCurrency());
        }
        if (entity.getProviderReference() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getProviderReference());
        }
        if (entity.getProviderTransactionReference() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getProviderTransactionReference());
        }
        if (entity.getProviderCode() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getProviderCode());
        }
        // Each Instant on the tender (provider time, capture, refund, creation) becomes converter
        // text, or NULL when absent.
        final String _tmp_2 = __converters.fromInstant(entity.getProviderOccurredAt());
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_2);
        }
        if (entity.getExternalReference() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExternalReference());
        }
        if (entity.getApprovalCode() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getApprovalCode());
        }
        if (entity.getCardBrand() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getCardBrand());
        }
        if (entity.getCardLast4() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCardLast4());
        }
        if (entity.getMessage() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getMessage());
        }
        final String _tmp_3 = __converters.fromInstant(entity.getCapturedAt());
        if (_tmp_3 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_3);
        }
        final String _tmp_4 = __converters.fromInstant(entity.getRefundedAt());
        if (_tmp_4 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_4);
        }
        final String _tmp_5 = __converters.fromInstant(entity.getCreatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, _tmp_5);
        }
        // The tender carries its own sync state, separate from the sale's.
        final String _tmp_6 = __converters.fromLocalSyncState(entity.getSyncState());
        if (_tmp_6 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_6);
        }
      }
    };
    // A receipt is upserted, never replaced: REPLACE deletes the old row first, and that delete
    // cascades to the receipt's print jobs.
    this.__upsertionAdapterOfReceiptEntity = new EntityUpsertionAdapter<ReceiptEntity>(new EntityInsertionAdapter<ReceiptEntity>(__db) {
      // Insert half of the receipt upsert; the plain INSERT raises on a key conflict so the
      // adapter can fall back to the update.
      @Override
      @NonNull
      protected String createQuery() {
        // The 11 columns here are the ones __bindReceiptEntity fills in positions 1 to 11.
        return "INSERT INTO `receipts` (`local_receipt_id`,`local_sale_id`,`remote_receipt_id`,`remote_receipt_ref`,`receipt_number`,`printable_payload`,`delivery_method`,`delivery_state`,`last_delivered_at`,`created_at`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReceiptEntity entity) {
        // Insert and update share one binder so both bind the same 11 values in the same order.
        __bindReceiptEntity(statement, entity);
      }
    }, new EntityDeletionOrUpdateAdapter<ReceiptEntity>(__db) {
      // Update half of the receipt upsert, run with the same entity when the insert conflicts.
      @Override
      @NonNull
      protected String createQuery() {
        // Eleven SET placeholders in the same order as the insert, then local_receipt_id as the
        // 12th for the WHERE.
        return "UPDATE `receipts` SET `local_receipt_id` = ?,`local_sale_id` = ?,`remote_receipt_id` = ?,`remote_receipt_ref` = ?,`receipt_number` = ?,`printable_payload` = ?,`delivery_method` = ?,`delivery_state` = ?,`last_delivered_at` = ?,`created_at` = ?,`sync_state` = ? WHERE `local_receipt_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReceiptEntity entity) {
        // Positions 1 to 11 fill the SET clause; the key for the WHERE is bound next.
        __bindReceiptEntity(statement, entity);
        statement.bindString(12, entity.getLocalReceiptId());
      }
    });
    // Replacing a refund cascades to its refund lines, which callers write again after it.
    this.__insertionAdapterOfRefundEntity = new EntityInsertionAdapter<RefundEntity>(__db) {
      // Inserter for refunds; a conflicting row is replaced as a whole.
      @Override
      @NonNull
      protected String createQuery() {
        // The column list starts with remote_refund_id, the id that refund lines carry alongside
        // local_sale_id.
        return "INSERT OR REPLACE INTO `refunds` (`remote_refund_id`,`local_sale_id`,`refund_reference`,`amount`,`cash_amount`,`currency`,`reason`,`return_to_stock`,`status`,`refunded_at`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RefundEntity entity) {
        if (entity.getRemoteRefundId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRemoteRefundId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalSaleId());
        }
        if (entity.getRefundReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRefundReference());
        }
        final String _tmp = __converters.fromBigDecimal(entity.getAmount());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getCashAmount());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCurrency());
        }
        if (entity.getReason() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getReason());
        }
        // return_to_stock is stored as 1 or 0 and read back as value != 0.
        final int _tmp_2 = entity.getReturnToStock() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStatus());
        }
        // refunded_at is stored as converter text, or NULL when absent.
        final String _tmp_3 = __converters.fromInstant(entity.getRefundedAt());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
      }
    };
    // Inserter for refund lines; a conflicting row is replaced.
    this.__insertionAdapterOfRefundLineEntity = new EntityInsertionAdapter<RefundLineEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `refund_lines` (`refund_line_id`,`remote_refund_id`,`local_sale_id`,`item_id`,`quantity`,`line_total`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RefundLineEntity entity) {
        if (entity.getRefundLineId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRefundLineId());
        }
        if (entity.getRemoteRefundId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRemoteRefundId());
        }
        if (entity.getLocalSaleId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLocalSaleId());
        }
        // item_id is a primitive long on the refund line, bound with no null branch.
        statement.bindLong(4, entity.getItemId());
        final String _tmp = __converters.fromBigDecimal(entity.getQuantity());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = __converters.fromBigDecimal(entity.getLineTotal());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
      }
    };
    // Each delete filters on local_sale_id alone, so only the named sale's rows are removed, and a
    // sale with no rows is a no-op.
    this.__preparedStmtOfDeleteLinesForSale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sale_lines WHERE local_sale_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTendersForSale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tenders WHERE local_sale_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReceiptForSale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM receipts WHERE local_sale_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRefundLinesForSale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM refund_lines WHERE local_sale_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRefundsForSale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM refunds WHERE local_sale_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfReassignTerminalId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // coalesce turns a NULL terminal_id into 0 before comparing, so passing 0 as the old id
        // also moves sales that have no terminal id. Example: reassignTerminalId(0, 7) sets 7 on
        // rows holding 0 or NULL; reassignTerminalId(3, 7) changes only rows holding 3.
        final String _query = "UPDATE sales SET terminal_id = ? WHERE coalesce(terminal_id, 0) = ?";
        return _query;
      }
    };
  }

  // Inserts the sale, or updates it in place when its key already exists, inside one transaction.
  @Override
  public Object upsertSale(final SaleEntity sale, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter tries the insert first and only runs the update when the insert fails on a
          // unique-key conflict.
          __upsertionAdapterOfSaleEntity.upsert(sale);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // ABORT: one existing line id fails the whole batch, and the transaction rolls it back.
  @Override
  public Object insertSaleLines(final List<SaleLineEntity> lines, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in within this transaction, so an aborted line rolls back the
          // lines inserted before it.
          __insertionAdapterOfSaleLineEntity.insert(lines);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Adds or replaces one tender within a transaction.
  @Override
  public Object upsertTender(final TenderEntity tender, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An insert adapter with REPLACE, so this both adds a new tender and overwrites an
          // existing one.
          __insertionAdapterOfTenderEntity.insert(tender);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Adds or updates one receipt; on a key conflict the row is updated, not deleted and
  // re-inserted.
  @Override
  public Object upsertReceipt(final ReceiptEntity receipt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfReceiptEntity.upsert(receipt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every sale line of one sale; a null saleId binds NULL, which matches no row.
  @Override
  public Object deleteLinesForSale(final String saleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared delete statement is bound, run in its own transaction, and released in the
        // outer finally even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLinesForSale.acquire();
        int _argIndex = 1;
        if (saleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, saleId);
        }
        try {
          __db.beginTransaction();
          try {
            // The row count is ignored; callers only learn whether the delete completed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteLinesForSale.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every tender of one sale, following the same acquire, bind, run and release steps as
  // the line delete.
  @Override
  public Object deleteTendersForSale(final String saleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTendersForSale.acquire();
        int _argIndex = 1;
        if (saleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, saleId);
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
          __preparedStmtOfDeleteTendersForSale.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the receipt rows of one sale, keyed on the receipt's local_sale_id.
  @Override
  public Object deleteReceiptForSale(final String saleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReceiptForSale.acquire();
        int _argIndex = 1;
        if (saleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, saleId);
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
          __preparedStmtOfDeleteReceiptForSale.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the refund lines of one sale, matched by their own local_sale_id column rather than
  // through the refunds table.
  @Override
  public Object deleteRefundLinesForSale(final String saleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRefundLinesForSale.acquire();
        int _argIndex = 1;
        if (saleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, saleId);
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
          __preparedStmtOfDeleteRefundLinesForSale.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the refunds of one sale by local_sale_id; refund lines are cleared by their own
  // method.
  @Override
  public Object deleteRefundsForSale(final String saleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRefundsForSale.acquire();
        int _argIndex = 1;
        if (saleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, saleId);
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
          __preparedStmtOfDeleteRefundsForSale.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes a batch of refunds in one transaction; any row whose key already exists is replaced.
  @Override
  public Object upsertRefunds(final List<RefundEntity> refunds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is written in order within this transaction, so a failure partway rolls back
          // the whole batch.
          __insertionAdapterOfRefundEntity.insert(refunds);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes a batch of refund lines in one transaction, replacing rows whose key already exists.
  @Override
  public Object upsertRefundLines(final List<RefundLineEntity> lines, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRefundLineEntity.insert(lines);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The new id goes to the SET placeholder, the old id to the WHERE placeholder.
  @Override
  public Object reassignTerminalId(final long oldTerminalId, final long newTerminalId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Both ids are primitive longs, so there is no null case to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfReassignTerminalId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newTerminalId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, oldTerminalId);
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
          __preparedStmtOfReassignTerminalId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Loads one sale with all its related rows, or null when no sales row has that local_sale_id.
  @Override
  public Object getSaleAggregate(final String saleId, final Continuation<? super SaleAggregate> $completion) {
    final String _sql = "SELECT * FROM sales WHERE local_sale_id = ?";
    // The query object is acquired outside the callable and released in the finally below, once
    // the read is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (saleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, saleId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The true flag makes this read run as a transaction, which the explicit begin and end below
    // also mark, so the sales row and its child rows come from one consistent state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<SaleAggregate>() {
      @Override
      @Nullable
      public SaleAggregate call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor is read by __readSaleAggregates and closed before the transaction ends,
          // because the relation queries run inside that helper while the cursor is still open.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          final List<SaleAggregate> _list;
          try {
            _list = __readSaleAggregates(_cursor);
          } finally {
            _cursor.close();
          }
          final SaleAggregate _result;
          // At most the first aggregate is returned; an empty list means the sale does not exist.
          if (_list.isEmpty()) {
            _result = null;
          } else {
            _result = _list.get(0);
          }
          // The transaction is marked successful only after every relation has been read, so a
          // failure in any child query ends it without marking success.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Every sale, newest first, each with all its child rows; there is no LIMIT, so each emission
  // holds the whole sales table.
  @Override
  public Flow<List<SaleAggregate>> observeRecentSales() {
    final String _sql = "SELECT * FROM sales ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // All six tables are watched because the aggregate reads all of them; a change to, say, a
    // tender re-runs the whole query and emits fresh aggregates.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"sale_lines","tenders","receipts","refunds","refund_lines","sales"}, new Callable<List<SaleAggregate>>() {
      @Override
      @NonNull
      public List<SaleAggregate> call() throws Exception {
        // Each run of the Flow reads the sales rows and their relations within one transaction,
        // like getSaleAggregate.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<SaleAggregate> _result = __readSaleAggregates(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Released only when the callable is finalized, since the Flow re-runs the same query on
      // every table change.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Sales whose local changes still wait for sync or failed to sync.
  @Override
  public Flow<List<SaleAggregate>> observeActiveSales() {
    // The IN list is compared with the converter text stored in sync_state; oldest first, with no
    // limit.
    final String _sql = "SELECT * FROM sales WHERE sync_state IN ('SYNC_PENDING', 'SYNC_FAILED') ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the same six tables as observeRecentSales, so a child-row change also re-runs this
    // query.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"sale_lines","tenders","receipts","refunds","refund_lines","sales"}, new Callable<List<SaleAggregate>>() {
      @Override
      @NonNull
      public List<SaleAggregate> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<SaleAggregate> _result = __readSaleAggregates(_cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads one tender directly from the tenders table, without its sale; null when the id is
  // absent.
  @Override
  public Object getTender(final String localTenderId, final Continuation<? super TenderEntity> $completion) {
    final String _sql = "SELECT * FROM tenders WHERE local_tender_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (localTenderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localTenderId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TenderEntity>() {
      @Override
      @Nullable
      public TenderEntity call() throws Exception {
        // Mapped by the tender mapper that the aggregate reads also use, so both paths build
        // identical entities.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final TenderEntity _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comGarlezaPosDbTenderEntity(_cursor);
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

  // Newest receipts first, capped at limit, re-emitted when the receipts table changes.
  @Override
  public Flow<List<ReceiptEntity>> observeRecentReceipts(final int limit) {
    final String _sql = "SELECT * FROM receipts ORDER BY created_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // Only receipts is watched, since no other table is read here.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"receipts"}, new Callable<List<ReceiptEntity>>() {
      @Override
      @NonNull
      public List<ReceiptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReceiptEntity> _result = new ArrayList<ReceiptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comGarlezaPosDbReceiptEntity(_cursor));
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

  // Server sales holding a refund the provider has not settled yet (status PENDING). The sales
  // table has no refund token or refund status columns: the refund rows carry the status.
  @Override
  public Object getPendingProviderRefundSales(final int limit, final Continuation<? super List<SaleAggregate>> $completion) {
    // A sale qualifies when its remote_sale_id is neither NULL nor empty and at least one refund
    // row for it has status PENDING. EXISTS stops at the first match, so a sale with several
    // pending refunds still appears once.
    final String _sql = "SELECT * FROM sales WHERE coalesce(remote_sale_id, '') != '' AND EXISTS (SELECT 1 FROM refunds WHERE refunds.local_sale_id = sales.local_sale_id AND refunds.status = 'PENDING') ORDER BY created_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs as a transaction so the matching sales and their child rows are read from one state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<SaleAggregate>>() {
      @Override
      @NonNull
      public List<SaleAggregate> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          final List<SaleAggregate> _result;
          try {
            _result = __readSaleAggregates(_cursor);
          } finally {
            _cursor.close();
          }
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Server sales with an electronic (non-cash) tender still PENDING, updated within the last
  // 24 hours by SQLite's UTC clock. The cutoff is written in the converter's ISO-8601 form so
  // the text comparison with updated_at follows time order. The sales table has no payment
  // status or reference columns: the tender rows carry the status, and the sale's
  // remote_sale_id is the reference the refresh needs.
  @Override
  public Object getPendingElectronicSales(final int limit, final Continuation<? super List<SaleAggregate>> $completion) {
    // tender_type != 'CASH' is not true for a NULL tender_type, so tenders with no type are left
    // out along with cash ones. A sale with several pending electronic tenders still appears only
    // once because of EXISTS.
    final String _sql = "SELECT * FROM sales WHERE coalesce(remote_sale_id, '') != '' AND EXISTS (SELECT 1 FROM tenders WHERE tenders.local_sale_id = sales.local_sale_id AND tenders.tender_status = 'PENDING' AND tenders.tender_type != 'CASH') AND updated_at >= strftime('%Y-%m-%dT%H:%M:%SZ', 'now', '-24 hours') ORDER BY created_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<SaleAggregate>>() {
      @Override
      @NonNull
      public List<SaleAggregate> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          final List<SaleAggregate> _result;
          try {
            _result = __readSaleAggregates(_cursor);
          } finally {
            _cursor.close();
          }
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Binds the receipt columns 1-11 in table order, for the insert and for the update's SET.
  private void __bindReceiptEntity(@NonNull final SupportSQLiteStatement statement,
      @NonNull final ReceiptEntity entity) {
    if (entity.getLocalReceiptId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getLocalReceiptId());
    }
    if (entity.getLocalSaleId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getLocalSaleId());
    }
    if (entity.getRemoteReceiptId() == null) {
      statement.bindNull(3);
    } else {
      // remote_receipt_id is a nullable Long, bound as a number when present.
      statement.bindLong(3, entity.getRemoteReceiptId());
    }
    if (entity.getRemoteReceiptRef() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getRemoteReceiptRef());
    }
    if (entity.getReceiptNumber() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getReceiptNumber());
    }
    if (entity.getPrintablePayload() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getPrintablePayload());
    }
    if (entity.getDeliveryMethod() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getDeliveryMethod());
    }
    if (entity.getDeliveryState() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getDeliveryState());
    }
    // Both receipt timestamps become converter text, or NULL when absent.
    final String _tmp = __converters.fromInstant(entity.getLastDeliveredAt());
    if (_tmp == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, _tmp);
    }
    final String _tmp_1 = __converters.fromInstant(entity.getCreatedAt());
    if (_tmp_1 == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, _tmp_1);
    }
    final String _tmp_2 = __converters.fromLocalSyncState(entity.getSyncState());
    if (_tmp_2 == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, _tmp_2);
    }
  }

  // Builds one SaleAggregate per sales row under the cursor, fetching each relation for all the
  // rows' local_sale_id keys at once. Callers hold a transaction around it.
  @NonNull
  private List<SaleAggregate> __readSaleAggregates(@NonNull final Cursor _cursor) {
    // The key column index is looked up once and reused in both passes over the cursor.
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    // One map per relation, keyed by local_sale_id; each key gets an empty list first, so a sale
    // with no child rows still ends up with an empty list rather than null.
    final HashMap<String, ArrayList<SaleLineEntity>> _collectionLines = new HashMap<String, ArrayList<SaleLineEntity>>();
    final HashMap<String, ArrayList<TenderEntity>> _collectionTenders = new HashMap<String, ArrayList<TenderEntity>>();
    final HashMap<String, ReceiptEntity> _collectionReceipt = new HashMap<String, ReceiptEntity>();
    final HashMap<String, ArrayList<RefundEntity>> _collectionRefunds = new HashMap<String, ArrayList<RefundEntity>>();
    final HashMap<String, ArrayList<RefundLineEntity>> _collectionRefundLines = new HashMap<String, ArrayList<RefundLineEntity>>();
    while (_cursor.moveToNext()) {
      // First pass: collect every sale's key and seed each map; a repeated key keeps its existing
      // list.
      final String _tmpKey = _cursor.getString(_cursorIndexOfLocalSaleId);
      if (!_collectionLines.containsKey(_tmpKey)) {
        _collectionLines.put(_tmpKey, new ArrayList<SaleLineEntity>());
      }
      if (!_collectionTenders.containsKey(_tmpKey)) {
        _collectionTenders.put(_tmpKey, new ArrayList<TenderEntity>());
      }
      // The receipt map is seeded with null, so a sale without a receipt keeps a null receipt and
      // the fetch can tell known keys from unknown ones with containsKey.
      _collectionReceipt.put(_tmpKey, null);
      if (!_collectionRefunds.containsKey(_tmpKey)) {
        _collectionRefunds.put(_tmpKey, new ArrayList<RefundEntity>());
      }
      if (!_collectionRefundLines.containsKey(_tmpKey)) {
        _collectionRefundLines.put(_tmpKey, new ArrayList<RefundLineEntity>());
      }
    }
    // Rewinds to before the first row so the second pass can walk the same rows again after the
    // relation queries.
    _cursor.moveToPosition(-1);
    // Each fetch fills its map in place with one IN query per table, five queries in all for any
    // number of sales (more when the keys exceed the bind limit).
    __fetchRelationshipsaleLinesAscomGarlezaPosDbSaleLineEntity(_collectionLines);
    __fetchRelationshiptendersAscomGarlezaPosDbTenderEntity(_collectionTenders);
    __fetchRelationshipreceiptsAscomGarlezaPosDbReceiptEntity(_collectionReceipt);
    __fetchRelationshiprefundsAscomGarlezaPosDbRefundEntity(_collectionRefunds);
    __fetchRelationshiprefundLinesAscomGarlezaPosDbRefundLineEntity(_collectionRefundLines);
    // Second pass: build one aggregate per sales row in cursor order, so the result follows the
    // ORDER BY of the calling query.
    final List<SaleAggregate> _result = new ArrayList<SaleAggregate>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final SaleEntity _tmpSale = __entityCursorConverter_comGarlezaPosDbSaleEntity(_cursor);
      // A row read in the first pass is read again here to find its entries in the filled maps.
      final String _tmpKey = _cursor.getString(_cursorIndexOfLocalSaleId);
      final ArrayList<SaleLineEntity> _tmpLinesCollection = _collectionLines.get(_tmpKey);
      final ArrayList<TenderEntity> _tmpTendersCollection = _collectionTenders.get(_tmpKey);
      final ReceiptEntity _tmpReceipt = _collectionReceipt.get(_tmpKey);
      final ArrayList<RefundEntity> _tmpRefundsCollection = _collectionRefunds.get(_tmpKey);
      final ArrayList<RefundLineEntity> _tmpRefundLinesCollection = _collectionRefundLines.get(_tmpKey);
      // Two sales rows with the same key would share the same child lists, since the maps hold one
      // entry per key.
      _result.add(new SaleAggregate(_tmpSale, _tmpLinesCollection, _tmpTendersCollection, _tmpReceipt, _tmpRefundsCollection, _tmpRefundLinesCollection));
    }
    return _result;
  }

  // Fills the given map's lists with every sale_lines row whose local_sale_id is one of the map's
  // keys.
  private void __fetchRelationshipsaleLinesAscomGarlezaPosDbSaleLineEntity(@NonNull final HashMap<String, ArrayList<SaleLineEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Room caps the bind placeholders per statement; above that cap RelationUtil splits the map
    // into batches that fit and calls this method again for each. Example: with the usual cap of
    // 999, 1500 keys run as 999 and then 501.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipsaleLinesAscomGarlezaPosDbSaleLineEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds SELECT ... IN (?, ?, ...) with one placeholder per key; three sales give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `sale_lines` WHERE `local_sale_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, as the IN list is the only set of placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys bind in the key set's iteration order; a null key binds NULL, which matches nothing in
    // IN, so that sale keeps its empty list.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs inside the caller's transaction, on the same database as the sales query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing; with no key column there is nothing to
      // attach, so the map is left as seeded.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "local_sale_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Each line goes into the list of its sale; a key not in the map is skipped.
        final ArrayList<SaleLineEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comGarlezaPosDbSaleLineEntity(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Same batch-and-IN pattern as the sale line fetch, filling each sale's list of tenders.
  private void __fetchRelationshiptendersAscomGarlezaPosDbTenderEntity(@NonNull final HashMap<String, ArrayList<TenderEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshiptendersAscomGarlezaPosDbTenderEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `tenders` WHERE `local_sale_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "local_sale_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<TenderEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comGarlezaPosDbTenderEntity(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Fills the single receipt per sale; unlike the list relations the map holds one value per key.
  private void __fetchRelationshipreceiptsAscomGarlezaPosDbReceiptEntity(@NonNull final HashMap<String, ReceiptEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // The false flag tells RelationUtil the values are single entities, not lists, when it
      // batches oversized maps.
      RelationUtil.recursiveFetchHashMap(_map, false, (map) -> {
        __fetchRelationshipreceiptsAscomGarlezaPosDbReceiptEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `receipts` WHERE `local_sale_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "local_sale_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // containsKey succeeds even while the value is the seeded null; when several receipts
        // share a sale, each put overwrites the last, so the final row the cursor returns is the
        // one kept.
        if (_map.containsKey(_tmpKey)) {
          _map.put(_tmpKey, __entityCursorConverter_comGarlezaPosDbReceiptEntity(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Same batch-and-IN pattern, filling each sale's list of refunds.
  private void __fetchRelationshiprefundsAscomGarlezaPosDbRefundEntity(@NonNull final HashMap<String, ArrayList<RefundEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshiprefundsAscomGarlezaPosDbRefundEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `refunds` WHERE `local_sale_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "local_sale_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<RefundEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comGarlezaPosDbRefundEntity(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Same batch-and-IN pattern for refund lines, matched by their own local_sale_id rather than
  // through the refund they belong to.
  private void __fetchRelationshiprefundLinesAscomGarlezaPosDbRefundLineEntity(@NonNull final HashMap<String, ArrayList<RefundLineEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshiprefundLinesAscomGarlezaPosDbRefundLineEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `refund_lines` WHERE `local_sale_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "local_sale_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<RefundLineEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comGarlezaPosDbRefundLineEntity(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Maps the cursor's current row to a SaleEntity. Columns are looked up by name, so any
  // SELECT that returns every column of sales can use it.
  @NonNull
  private SaleEntity __entityCursorConverter_comGarlezaPosDbSaleEntity(@NonNull final Cursor _cursor) {
    // All 34 sales columns are looked up by name; a missing column makes getColumnIndexOrThrow
    // throw, so the aggregate queries select every column with SELECT *.
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfRemoteSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_sale_id");
    final int _cursorIndexOfSaleReference = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_reference");
    final int _cursorIndexOfLocalSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_session_id");
    final int _cursorIndexOfRemoteSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_session_id");
    final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "store_id");
    final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal_id");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
    final int _cursorIndexOfSaleStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_status");
    final int _cursorIndexOfStoreAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "store_alias");
    final int _cursorIndexOfCustomerProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_profile_id");
    final int _cursorIndexOfLinkedUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "linked_user_profile_id");
    final int _cursorIndexOfCustomerRef = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_ref");
    final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
    final int _cursorIndexOfCustomerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone_number");
    final int _cursorIndexOfCustomerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_email");
    final int _cursorIndexOfLoyaltyCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "loyalty_card_number");
    final int _cursorIndexOfAppliedPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_promotion_id");
    final int _cursorIndexOfAppliedPromotionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_promotion_title");
    final int _cursorIndexOfAppliedRewardId = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_reward_id");
    final int _cursorIndexOfAppliedRewardName = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_reward_name");
    final int _cursorIndexOfAppliedRewardPointsCost = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_reward_points_cost");
    final int _cursorIndexOfAppliedRewardValue = CursorUtil.getColumnIndexOrThrow(_cursor, "applied_reward_value");
    final int _cursorIndexOfLoyaltyPointsAwarded = CursorUtil.getColumnIndexOrThrow(_cursor, "loyalty_points_awarded");
    final int _cursorIndexOfLoyaltyPointsRedeemed = CursorUtil.getColumnIndexOrThrow(_cursor, "loyalty_points_redeemed");
    final int _cursorIndexOfSaleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_code");
    final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_payload");
    final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "total_amount");
    final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
    final int _cursorIndexOfRefundedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_amount");
    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
    final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
    final SaleEntity _entity;
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final String _tmpRemoteSaleId;
    if (_cursor.isNull(_cursorIndexOfRemoteSaleId)) {
      _tmpRemoteSaleId = null;
    } else {
      _tmpRemoteSaleId = _cursor.getString(_cursorIndexOfRemoteSaleId);
    }
    final String _tmpSaleReference;
    if (_cursor.isNull(_cursorIndexOfSaleReference)) {
      _tmpSaleReference = null;
    } else {
      _tmpSaleReference = _cursor.getString(_cursorIndexOfSaleReference);
    }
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
    final long _tmpStoreId;
    // store_id and terminal_id are read with getLong and no isNull check, matching the primitive
    // longs on the entity.
    _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
    final long _tmpTerminalId;
    _tmpTerminalId = _cursor.getLong(_cursorIndexOfTerminalId);
    final String _tmpCurrency;
    if (_cursor.isNull(_cursorIndexOfCurrency)) {
      _tmpCurrency = null;
    } else {
      _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
    }
    final String _tmpSaleStatus;
    if (_cursor.isNull(_cursorIndexOfSaleStatus)) {
      _tmpSaleStatus = null;
    } else {
      _tmpSaleStatus = _cursor.getString(_cursorIndexOfSaleStatus);
    }
    final String _tmpStoreAlias;
    if (_cursor.isNull(_cursorIndexOfStoreAlias)) {
      _tmpStoreAlias = null;
    } else {
      _tmpStoreAlias = _cursor.getString(_cursorIndexOfStoreAlias);
    }
    final Long _tmpCustomerProfileId;
    if (_cursor.isNull(_cursorIndexOfCustomerProfileId)) {
      _tmpCustomerProfileId = null;
    } else {
      _tmpCustomerProfileId = _cursor.getLong(_cursorIndexOfCustomerProfileId);
    }
    final Long _tmpLinkedUserProfileId;
    if (_cursor.isNull(_cursorIndexOfLinkedUserProfileId)) {
      _tmpLinkedUserProfileId = null;
    } else {
      _tmpLinkedUserProfileId = _cursor.getLong(_cursorIndexOfLinkedUserProfileId);
    }
    final String _tmpCustomerRef;
    if (_cursor.isNull(_cursorIndexOfCustomerRef)) {
      _tmpCustomerRef = null;
    } else {
      _tmpCustomerRef = _cursor.getString(_cursorIndexOfCustomerRef);
    }
    final String _tmpCustomerName;
    if (_cursor.isNull(_cursorIndexOfCustomerName)) {
      _tmpCustomerName = null;
    } else {
      _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
    }
    final String _tmpCustomerPhoneNumber;
    if (_cursor.isNull(_cursorIndexOfCustomerPhoneNumber)) {
      _tmpCustomerPhoneNumber = null;
    } else {
      _tmpCustomerPhoneNumber = _cursor.getString(_cursorIndexOfCustomerPhoneNumber);
    }
    final String _tmpCustomerEmail;
    if (_cursor.isNull(_cursorIndexOfCustomerEmail)) {
      _tmpCustomerEmail = null;
    } else {
      _tmpCustomerEmail = _cursor.getString(_cursorIndexOfCustomerEmail);
    }
    final String _tmpLoyaltyCardNumber;
    if (_cursor.isNull(_cursorIndexOfLoyaltyCardNumber)) {
      _tmpLoyaltyCardNumber = null;
    } else {
      _tmpLoyaltyCardNumber = _cursor.getString(_cursorIndexOfLoyaltyCardNumber);
    }
    final String _tmpAppliedPromotionId;
    if (_cursor.isNull(_cursorIndexOfAppliedPromotionId)) {
      _tmpAppliedPromotionId = null;
    } else {
      _tmpAppliedPromotionId = _cursor.getString(_cursorIndexOfAppliedPromotionId);
    }
    final String _tmpAppliedPromotionTitle;
    if (_cursor.isNull(_cursorIndexOfAppliedPromotionTitle)) {
      _tmpAppliedPromotionTitle = null;
    } else {
      _tmpAppliedPromotionTitle = _cursor.getString(_cursorIndexOfAppliedPromotionTitle);
    }
    final String _tmpAppliedRewardId;
    if (_cursor.isNull(_cursorIndexOfAppliedRewardId)) {
      _tmpAppliedRewardId = null;
    } else {
      _tmpAppliedRewardId = _cursor.getString(_cursorIndexOfAppliedRewardId);
    }
    final String _tmpAppliedRewardName;
    if (_cursor.isNull(_cursorIndexOfAppliedRewardName)) {
      _tmpAppliedRewardName = null;
    } else {
      _tmpAppliedRewardName = _cursor.getString(_cursorIndexOfAppliedRewardName);
    }
    final Long _tmpAppliedRewardPointsCost;
    if (_cursor.isNull(_cursorIndexOfAppliedRewardPointsCost)) {
      _tmpAppliedRewardPointsCost = null;
    } else {
      _tmpAppliedRewardPointsCost = _cursor.getLong(_cursorIndexOfAppliedRewardPointsCost);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfAppliedRewardValue)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfAppliedRewardValue);
    }
    // Each amount column is read as text and parsed back into a BigDecimal by the converter, which
    // receives null when the column is NULL.
    final BigDecimal _tmpAppliedRewardValue = __converters.toBigDecimal(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfLoyaltyPointsAwarded)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfLoyaltyPointsAwarded);
    }
    final BigDecimal _tmpLoyaltyPointsAwarded = __converters.toBigDecimal(_tmp_1);
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfLoyaltyPointsRedeemed)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfLoyaltyPointsRedeemed);
    }
    final BigDecimal _tmpLoyaltyPointsRedeemed = __converters.toBigDecimal(_tmp_2);
    final String _tmpSaleCode;
    if (_cursor.isNull(_cursorIndexOfSaleCode)) {
      _tmpSaleCode = null;
    } else {
      _tmpSaleCode = _cursor.getString(_cursorIndexOfSaleCode);
    }
    final String _tmpQrPayload;
    if (_cursor.isNull(_cursorIndexOfQrPayload)) {
      _tmpQrPayload = null;
    } else {
      _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
    }
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfTotalAmount)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfTotalAmount);
    }
    final BigDecimal _tmpTotalAmount = __converters.toBigDecimal(_tmp_3);
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfPaidAmount)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfPaidAmount);
    }
    final BigDecimal _tmpPaidAmount = __converters.toBigDecimal(_tmp_4);
    final String _tmp_5;
    if (_cursor.isNull(_cursorIndexOfRefundedAmount)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getString(_cursorIndexOfRefundedAmount);
    }
    final BigDecimal _tmpRefundedAmount = __converters.toBigDecimal(_tmp_5);
    final String _tmpNote;
    if (_cursor.isNull(_cursorIndexOfNote)) {
      _tmpNote = null;
    } else {
      _tmpNote = _cursor.getString(_cursorIndexOfNote);
    }
    final String _tmp_6;
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _tmp_6 = null;
    } else {
      _tmp_6 = _cursor.getString(_cursorIndexOfCreatedAt);
    }
    final Instant _tmpCreatedAt = __converters.toInstant(_tmp_6);
    final String _tmp_7;
    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
      _tmp_7 = null;
    } else {
      _tmp_7 = _cursor.getString(_cursorIndexOfUpdatedAt);
    }
    final Instant _tmpUpdatedAt = __converters.toInstant(_tmp_7);
    final String _tmp_8;
    if (_cursor.isNull(_cursorIndexOfSyncState)) {
      _tmp_8 = null;
    } else {
      _tmp_8 = _cursor.getString(_cursorIndexOfSyncState);
    }
    // The stored sync_state text is turned back into the LocalSyncState enum.
    final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_8);
    // Arguments follow the same column order used by the insert and update binds, so a schema
    // change touches all three.
    _entity = new SaleEntity(_tmpLocalSaleId,_tmpRemoteSaleId,_tmpSaleReference,_tmpLocalSessionId,_tmpRemoteSessionId,_tmpStoreId,_tmpTerminalId,_tmpCurrency,_tmpSaleStatus,_tmpStoreAlias,_tmpCustomerProfileId,_tmpLinkedUserProfileId,_tmpCustomerRef,_tmpCustomerName,_tmpCustomerPhoneNumber,_tmpCustomerEmail,_tmpLoyaltyCardNumber,_tmpAppliedPromotionId,_tmpAppliedPromotionTitle,_tmpAppliedRewardId,_tmpAppliedRewardName,_tmpAppliedRewardPointsCost,_tmpAppliedRewardValue,_tmpLoyaltyPointsAwarded,_tmpLoyaltyPointsRedeemed,_tmpSaleCode,_tmpQrPayload,_tmpTotalAmount,_tmpPaidAmount,_tmpRefundedAmount,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState);
    return _entity;
  }

  // Maps the cursor's current row to a SaleLineEntity. Columns are looked up by name, so any
  // SELECT that returns every column of sale_lines can use it.
  @NonNull
  private SaleLineEntity __entityCursorConverter_comGarlezaPosDbSaleLineEntity(@NonNull final Cursor _cursor) {
    // Fourteen sale_lines columns looked up by name, so the IN query's SELECT * can use this
    // mapper.
    final int _cursorIndexOfLocalLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_line_id");
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfLineNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "line_number");
    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
    final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
    final int _cursorIndexOfPriceSource = CursorUtil.getColumnIndexOrThrow(_cursor, "price_source");
    final int _cursorIndexOfManualPriceOverride = CursorUtil.getColumnIndexOrThrow(_cursor, "manual_price_override");
    final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
    final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
    final int _cursorIndexOfTaxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_amount");
    final int _cursorIndexOfDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_amount");
    final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "line_total");
    final SaleLineEntity _entity;
    final String _tmpLocalLineId;
    if (_cursor.isNull(_cursorIndexOfLocalLineId)) {
      _tmpLocalLineId = null;
    } else {
      _tmpLocalLineId = _cursor.getString(_cursorIndexOfLocalLineId);
    }
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final int _tmpLineNumber;
    _tmpLineNumber = _cursor.getInt(_cursorIndexOfLineNumber);
    final Long _tmpItemId;
    if (_cursor.isNull(_cursorIndexOfItemId)) {
      _tmpItemId = null;
    } else {
      _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
    }
    final String _tmpSku;
    if (_cursor.isNull(_cursorIndexOfSku)) {
      _tmpSku = null;
    } else {
      _tmpSku = _cursor.getString(_cursorIndexOfSku);
    }
    final String _tmpBarcode;
    if (_cursor.isNull(_cursorIndexOfBarcode)) {
      _tmpBarcode = null;
    } else {
      _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
    }
    final String _tmpPriceSource;
    if (_cursor.isNull(_cursorIndexOfPriceSource)) {
      _tmpPriceSource = null;
    } else {
      _tmpPriceSource = _cursor.getString(_cursorIndexOfPriceSource);
    }
    final boolean _tmpManualPriceOverride;
    final int _tmp;
    // manual_price_override is read as an int; any non-zero value becomes true.
    _tmp = _cursor.getInt(_cursorIndexOfManualPriceOverride);
    _tmpManualPriceOverride = _tmp != 0;
    final String _tmpItemName;
    if (_cursor.isNull(_cursorIndexOfItemName)) {
      _tmpItemName = null;
    } else {
      _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
    }
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfQuantity)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfQuantity);
    }
    final BigDecimal _tmpQuantity = __converters.toBigDecimal(_tmp_1);
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfUnitPrice)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfUnitPrice);
    }
    final BigDecimal _tmpUnitPrice = __converters.toBigDecimal(_tmp_2);
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfTaxAmount)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfTaxAmount);
    }
    final BigDecimal _tmpTaxAmount = __converters.toBigDecimal(_tmp_3);
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfDiscountAmount)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfDiscountAmount);
    }
    final BigDecimal _tmpDiscountAmount = __converters.toBigDecimal(_tmp_4);
    final String _tmp_5;
    if (_cursor.isNull(_cursorIndexOfLineTotal)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getString(_cursorIndexOfLineTotal);
    }
    final BigDecimal _tmpLineTotal = __converters.toBigDecimal(_tmp_5);
    // Arguments follow the insert's 14-column order.
    _entity = new SaleLineEntity(_tmpLocalLineId,_tmpLocalSaleId,_tmpLineNumber,_tmpItemId,_tmpSku,_tmpBarcode,_tmpPriceSource,_tmpManualPriceOverride,_tmpItemName,_tmpQuantity,_tmpUnitPrice,_tmpTaxAmount,_tmpDiscountAmount,_tmpLineTotal);
    return _entity;
  }

  // Maps the cursor's current row to a TenderEntity. Columns are looked up by name, so any
  // SELECT that returns every column of tenders can use it.
  @NonNull
  private TenderEntity __entityCursorConverter_comGarlezaPosDbTenderEntity(@NonNull final Cursor _cursor) {
    // Tender columns looked up by name; used both by getTender and by the tender relation fetch.
    final int _cursorIndexOfLocalTenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_tender_id");
    final int _cursorIndexOfRemoteTenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_tender_id");
    final int _cursorIndexOfRemoteTenderRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_tender_ref");
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfTenderReference = CursorUtil.getColumnIndexOrThrow(_cursor, "tender_reference");
    final int _cursorIndexOfTenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "tender_type");
    final int _cursorIndexOfTenderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tender_status");
    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
    final int _cursorIndexOfRefundedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_amount");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
    final int _cursorIndexOfProviderReference = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_reference");
    final int _cursorIndexOfProviderTransactionReference = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_transaction_reference");
    final int _cursorIndexOfProviderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_code");
    final int _cursorIndexOfProviderOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_occurred_at");
    final int _cursorIndexOfExternalReference = CursorUtil.getColumnIndexOrThrow(_cursor, "external_reference");
    final int _cursorIndexOfApprovalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "approval_code");
    final int _cursorIndexOfCardBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "card_brand");
    final int _cursorIndexOfCardLast4 = CursorUtil.getColumnIndexOrThrow(_cursor, "card_last4");
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final int _cursorIndexOfCapturedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "captured_at");
    final int _cursorIndexOfRefundedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_at");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
    final TenderEntity _entity;
    final String _tmpLocalTenderId;
    if (_cursor.isNull(_cursorIndexOfLocalTenderId)) {
      _tmpLocalTenderId = null;
    } else {
      _tmpLocalTenderId = _cursor.getString(_cursorIndexOfLocalTenderId);
    }
    final Long _tmpRemoteTenderId;
    if (_cursor.isNull(_cursorIndexOfRemoteTenderId)) {
      _tmpRemoteTenderId = null;
    } else {
      _tmpRemoteTenderId = _cursor.getLong(_cursorIndexOfRemoteTenderId);
    }
    final String _tmpRemoteTenderRef;
    if (_cursor.isNull(_cursorIndexOfRemoteTenderRef)) {
      _tmpRemoteTenderRef = null;
    } else {
      _tmpRemoteTenderRef = _cursor.getString(_cursorIndexOfRemoteTenderRef);
    }
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final String _tmpTenderReference;
    if (_cursor.isNull(_cursorIndexOfTenderReference)) {
      _tmpTenderReference = null;
    } else {
      _tmpTenderReference = _cursor.getString(_cursorIndexOfTenderReference);
    }
    final String _tmpTenderType;
    if (_cursor.isNull(_cursorIndexOfTenderType)) {
      _tmpTenderType = null;
    } else {
      _tmpTenderType = _cursor.getString(_cursorIndexOfTenderType);
    }
    final String _tmpTenderStatus;
    if (_cursor.isNull(_cursorIndexOfTenderStatus)) {
      _tmpTenderStatus = null;
    } else {
      _tmpTenderStatus = _cursor.getString(_cursorIndexOfTenderStatus);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfAmount)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfAmount);
    }
    // Amount text is parsed back into BigDecimal by the converter.
    final BigDecimal _tmpAmount = __converters.toBigDecimal(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfRefundedAmount)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfRefundedAmount);
    }
    final BigDecimal _tmpRefundedAmount = __converters.toBigDecimal(_tmp_1);
    final String _tmpCurrency;
    if (_cursor.isNull(_cursorIndexOfCurrency)) {
      _tmpCurrency = null;
    } else {
      _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
    }
    final String _tmpProviderReference;
    if (_cursor.isNull(_cursorIndexOfProviderReference)) {
      _tmpProviderReference = null;
    } else {
      _tmpProviderReference = _cursor.getString(_cursorIndexOfProviderReference);
    }
    final String _tmpProviderTransactionReference;
    if (_cursor.isNull(_cursorIndexOfProviderTransactionReference)) {
      _tmpProviderTransactionReference = null;
    } else {
      _tmpProviderTransactionReference = _cursor.getString(_cursorIndexOfProviderTransactionReference);
    }
    final String _tmpProviderCode;
    if (_cursor.isNull(_cursorIndexOfProviderCode)) {
      _tmpProviderCode = null;
    } else {
      _tmpProviderCode = _cursor.getString(_cursorIndexOfProviderCode);
    }
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfProviderOccurredAt)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfProviderOccurredAt);
    }
    final Instant _tmpProviderOccurredAt = __converters.toInstant(_tmp_2);
    final String _tmpExternalReference;
    if (_cursor.isNull(_cursorIndexOfExternalReference)) {
      _tmpExternalReference = null;
    } else {
      _tmpExternalReference = _cursor.getString(_cursorIndexOfExternalReference);
    }
    final String _tmpApprovalCode;
    if (_cursor.isNull(_cursorIndexOfApprovalCode)) {
      _tmpApprovalCode = null;
    } else {
      _tmpApprovalCode = _cursor.getString(_cursorIndexOfApprovalCode);
    }
    final String _tmpCardBrand;
    if (_cursor.isNull(_cursorIndexOfCardBrand)) {
      _tmpCardBrand = null;
    } else {
      _tmpCardBrand = _cursor.getString(_cursorIndexOfCardBrand);
    }
    final String _tmpCardLast4;
    if (_cursor.isNull(_cursorIndexOfCardLast4)) {
      _tmpCardLast4 = null;
    } else {
      _tmpCardLast4 = _cursor.getString(_cursorIndexOfCardLast4);
    }
    final String _tmpMessage;
    if (_cursor.isNull(_cursorIndexOfMessage)) {
      _tmpMessage = null;
    } else {
      _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
    }
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfCapturedAt)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfCapturedAt);
    }
    final Instant _tmpCapturedAt = __converters.toInstant(_tmp_3);
    final String _tmp_4;
    if (_cursor.isNull(_cursorIndexOfRefundedAt)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getString(_cursorIndexOfRefundedAt);
    }
    final Instant _tmpRefundedAt = __converters.toInstant(_tmp_4);
    final String _tmp_5;
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getString(_cursorIndexOfCreatedAt);
    }
    final Instant _tmpCreatedAt = __converters.toInstant(_tmp_5);
    final String _tmp_6;
    if (_cursor.isNull(_cursorIndexOfSyncState)) {
      _tmp_6 = null;
    } else {
      _tmp_6 = _cursor.getString(_cursorIndexOfSyncState);
    }
    final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_6);
    // Arguments follow the tender insert's 23-column order.
    _entity = new TenderEntity(_tmpLocalTenderId,_tmpRemoteTenderId,_tmpRemoteTenderRef,_tmpLocalSaleId,_tmpTenderReference,_tmpTenderType,_tmpTenderStatus,_tmpAmount,_tmpRefundedAmount,_tmpCurrency,_tmpProviderReference,_tmpProviderTransactionReference,_tmpProviderCode,_tmpProviderOccurredAt,_tmpExternalReference,_tmpApprovalCode,_tmpCardBrand,_tmpCardLast4,_tmpMessage,_tmpCapturedAt,_tmpRefundedAt,_tmpCreatedAt,_tmpSyncState);
    return _entity;
  }

  // Maps the cursor's current row to a ReceiptEntity. Columns are looked up by name, so any
  // SELECT that returns every column of receipts can use it.
  @NonNull
  private ReceiptEntity __entityCursorConverter_comGarlezaPosDbReceiptEntity(@NonNull final Cursor _cursor) {
    // Receipt columns looked up by name; serves observeRecentReceipts and the receipt relation
    // fetch.
    final int _cursorIndexOfLocalReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_receipt_id");
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfRemoteReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_receipt_id");
    final int _cursorIndexOfRemoteReceiptRef = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_receipt_ref");
    final int _cursorIndexOfReceiptNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt_number");
    final int _cursorIndexOfPrintablePayload = CursorUtil.getColumnIndexOrThrow(_cursor, "printable_payload");
    final int _cursorIndexOfDeliveryMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_method");
    final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_state");
    final int _cursorIndexOfLastDeliveredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_delivered_at");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
    final ReceiptEntity _entity;
    final String _tmpLocalReceiptId;
    if (_cursor.isNull(_cursorIndexOfLocalReceiptId)) {
      _tmpLocalReceiptId = null;
    } else {
      _tmpLocalReceiptId = _cursor.getString(_cursorIndexOfLocalReceiptId);
    }
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final Long _tmpRemoteReceiptId;
    if (_cursor.isNull(_cursorIndexOfRemoteReceiptId)) {
      _tmpRemoteReceiptId = null;
    } else {
      _tmpRemoteReceiptId = _cursor.getLong(_cursorIndexOfRemoteReceiptId);
    }
    final String _tmpRemoteReceiptRef;
    if (_cursor.isNull(_cursorIndexOfRemoteReceiptRef)) {
      _tmpRemoteReceiptRef = null;
    } else {
      _tmpRemoteReceiptRef = _cursor.getString(_cursorIndexOfRemoteReceiptRef);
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
    final String _tmpDeliveryMethod;
    if (_cursor.isNull(_cursorIndexOfDeliveryMethod)) {
      _tmpDeliveryMethod = null;
    } else {
      _tmpDeliveryMethod = _cursor.getString(_cursorIndexOfDeliveryMethod);
    }
    final String _tmpDeliveryState;
    if (_cursor.isNull(_cursorIndexOfDeliveryState)) {
      _tmpDeliveryState = null;
    } else {
      _tmpDeliveryState = _cursor.getString(_cursorIndexOfDeliveryState);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfLastDeliveredAt)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfLastDeliveredAt);
    }
    final Instant _tmpLastDeliveredAt = __converters.toInstant(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
    }
    final Instant _tmpCreatedAt = __converters.toInstant(_tmp_1);
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfSyncState)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
    }
    final LocalSyncState _tmpSyncState = __converters.toLocalSyncState(_tmp_2);
    // Arguments follow the order that __bindReceiptEntity binds.
    _entity = new ReceiptEntity(_tmpLocalReceiptId,_tmpLocalSaleId,_tmpRemoteReceiptId,_tmpRemoteReceiptRef,_tmpReceiptNumber,_tmpPrintablePayload,_tmpDeliveryMethod,_tmpDeliveryState,_tmpLastDeliveredAt,_tmpCreatedAt,_tmpSyncState);
    return _entity;
  }

  // Maps the cursor's current row to a RefundEntity. Columns are looked up by name, so any
  // SELECT that returns every column of refunds can use it.
  @NonNull
  private RefundEntity __entityCursorConverter_comGarlezaPosDbRefundEntity(@NonNull final Cursor _cursor) {
    // Refund columns looked up by name for the refund relation fetch.
    final int _cursorIndexOfRemoteRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_refund_id");
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfRefundReference = CursorUtil.getColumnIndexOrThrow(_cursor, "refund_reference");
    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
    final int _cursorIndexOfCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "cash_amount");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
    final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
    final int _cursorIndexOfReturnToStock = CursorUtil.getColumnIndexOrThrow(_cursor, "return_to_stock");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfRefundedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_at");
    final RefundEntity _entity;
    final String _tmpRemoteRefundId;
    if (_cursor.isNull(_cursorIndexOfRemoteRefundId)) {
      _tmpRemoteRefundId = null;
    } else {
      _tmpRemoteRefundId = _cursor.getString(_cursorIndexOfRemoteRefundId);
    }
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final String _tmpRefundReference;
    if (_cursor.isNull(_cursorIndexOfRefundReference)) {
      _tmpRefundReference = null;
    } else {
      _tmpRefundReference = _cursor.getString(_cursorIndexOfRefundReference);
    }
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfAmount)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfAmount);
    }
    final BigDecimal _tmpAmount = __converters.toBigDecimal(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfCashAmount)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfCashAmount);
    }
    final BigDecimal _tmpCashAmount = __converters.toBigDecimal(_tmp_1);
    final String _tmpCurrency;
    if (_cursor.isNull(_cursorIndexOfCurrency)) {
      _tmpCurrency = null;
    } else {
      _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
    }
    final String _tmpReason;
    if (_cursor.isNull(_cursorIndexOfReason)) {
      _tmpReason = null;
    } else {
      _tmpReason = _cursor.getString(_cursorIndexOfReason);
    }
    final boolean _tmpReturnToStock;
    final int _tmp_2;
    // return_to_stock is read as an int; any non-zero value becomes true.
    _tmp_2 = _cursor.getInt(_cursorIndexOfReturnToStock);
    _tmpReturnToStock = _tmp_2 != 0;
    final String _tmpStatus;
    if (_cursor.isNull(_cursorIndexOfStatus)) {
      _tmpStatus = null;
    } else {
      _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    }
    final String _tmp_3;
    if (_cursor.isNull(_cursorIndexOfRefundedAt)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getString(_cursorIndexOfRefundedAt);
    }
    final Instant _tmpRefundedAt = __converters.toInstant(_tmp_3);
    _entity = new RefundEntity(_tmpRemoteRefundId,_tmpLocalSaleId,_tmpRefundReference,_tmpAmount,_tmpCashAmount,_tmpCurrency,_tmpReason,_tmpReturnToStock,_tmpStatus,_tmpRefundedAt);
    return _entity;
  }

  // Maps the cursor's current row to a RefundLineEntity. Columns are looked up by name, so any
  // SELECT that returns every column of refund_lines can use it.
  @NonNull
  private RefundLineEntity __entityCursorConverter_comGarlezaPosDbRefundLineEntity(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfRefundLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "refund_line_id");
    final int _cursorIndexOfRemoteRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_refund_id");
    final int _cursorIndexOfLocalSaleId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_sale_id");
    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
    final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "line_total");
    final RefundLineEntity _entity;
    final String _tmpRefundLineId;
    if (_cursor.isNull(_cursorIndexOfRefundLineId)) {
      _tmpRefundLineId = null;
    } else {
      _tmpRefundLineId = _cursor.getString(_cursorIndexOfRefundLineId);
    }
    final String _tmpRemoteRefundId;
    if (_cursor.isNull(_cursorIndexOfRemoteRefundId)) {
      _tmpRemoteRefundId = null;
    } else {
      _tmpRemoteRefundId = _cursor.getString(_cursorIndexOfRemoteRefundId);
    }
    final String _tmpLocalSaleId;
    if (_cursor.isNull(_cursorIndexOfLocalSaleId)) {
      _tmpLocalSaleId = null;
    } else {
      _tmpLocalSaleId = _cursor.getString(_cursorIndexOfLocalSaleId);
    }
    final long _tmpItemId;
    // item_id is read with getLong and no isNull check, matching the primitive long on the refund
    // line.
    _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfQuantity)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfQuantity);
    }
    final BigDecimal _tmpQuantity = __converters.toBigDecimal(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfLineTotal)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfLineTotal);
    }
    final BigDecimal _tmpLineTotal = __converters.toBigDecimal(_tmp_1);
    // Arguments follow the refund line insert's six-column order.
    _entity = new RefundLineEntity(_tmpRefundLineId,_tmpRemoteRefundId,_tmpLocalSaleId,_tmpItemId,_tmpQuantity,_tmpLineTotal);
    return _entity;
  }

  // Empty because the Converters instance is created inside this class, so no converter has to be
  // passed in from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
