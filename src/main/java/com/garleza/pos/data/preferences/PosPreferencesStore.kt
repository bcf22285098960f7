/*
 * Keeps point-of-sale settings in one Preferences DataStore: the signed-in cashier, the receipt
 * printer and the broadcast barcode scanner. Each group is exposed as a Flow that maps raw keys
 * into a domain object and emits again whenever the store changes. Strings are trimmed, and
 * missing or unparseable entries get defaults. The cashier and printer flows emit null when their
 * identifying string is blank. Each setter writes all keys of its group in a single edit
 * transaction, and each clear method removes exactly the keys its matching flow reads.
 */
package com.garleza.pos.data.preferences

import android.content.Context
import android.content.Intent
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.hardware.PrinterTransport
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One DataStore per process for the file; every PosPreferencesStore reads and writes through it.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "pos_preferences")

class PosPreferencesStore(private val context: Context) {
    // Presence depends only on the trimmed name, so a stored value of spaces reads as no cashier.
    // The id is optional: a name stored without an id key yields an identity whose cashierId is
    // null.
    val cashierIdentity: Flow<PosCashierIdentity?> = context.dataStore.data.map { preferences ->
        val cashierName = preferences[CashierNameKey]?.trim().orEmpty()
        if (cashierName.isBlank()) {
            null
        } else {
            PosCashierIdentity(
                cashierId = preferences[CashierIdKey],
                cashierName = cashierName,
            )
        }
    }

    // Only the trimmed id decides presence. A blank stored name falls back to the id, so id
    // "AA:BB" with an empty name gets displayName "AA:BB". Enum valueOf throws on unknown names,
    // and runCatching turns that into null so the defaults apply.
    val configuredPrinter: Flow<ConfiguredPrinter?> = context.dataStore.data.map { preferences ->
        val printerId = preferences[PrinterIdKey]?.trim().orEmpty()
        if (printerId.isBlank()) {
            null
        } else {
            ConfiguredPrinter(
                id = printerId,
                displayName = preferences[PrinterNameKey]?.trim().orEmpty().ifBlank { printerId },
                // Unknown or NONE transports fall back to Bluetooth SPP.
                transport = preferences[PrinterTransportKey]
                    ?.let { runCatching { PrinterTransport.valueOf(it) }.getOrNull() }
                    ?.takeIf { it != PrinterTransport.NONE }
                    ?: PrinterTransport.BLUETOOTH_SPP,
                paperWidth = preferences[PrinterPaperWidthKey]
                    ?.let { runCatching { PrinterPaperWidth.valueOf(it) }.getOrNull() }
                    ?: PrinterPaperWidth.MM_58,
                cashDrawerEnabled = preferences[CashDrawerEnabledKey] ?: false,
            )
        }
    }

    val broadcastScannerConfiguration: Flow<BroadcastScannerConfiguration> =
        context.dataStore.data.map { preferences ->
            val enabled = preferences[BroadcastScannerEnabledKey] ?: false

            // The enabled flag is read outside this block. If construction throws, the default
            // BroadcastScannerConfiguration() is returned and the stored enabled value is not
            // carried into it.
            runCatching {
                val action = preferences[BroadcastScannerActionKey]
                    ?.trim()
                    ?.takeIf(String::isNotEmpty)
                    ?: "com.garleza.pos.SCAN"
                // Unlike action and data extra, an empty stored category is kept as empty; only an
                // absent key falls back to the default.
                val category = preferences[BroadcastScannerCategoryKey]
                    ?.trim()
                    ?: Intent.CATEGORY_DEFAULT
                val dataExtra = preferences[BroadcastScannerDataExtraKey]
                    ?.trim()
                    ?.takeIf(String::isNotEmpty)
                    ?: "com.symbol.datawedge.data_string"
                // As with category, an empty stored value stays empty here; only a missing key
                // gets the default.
                val symbologyExtra = preferences[BroadcastScannerSymbologyExtraKey]
                    ?.trim()
                    ?: "com.symbol.datawedge.label_type"

                BroadcastScannerConfiguration(
                    enabled = enabled,
                    action = action,
                    category = category,
                    dataExtra = dataExtra,
                    symbologyExtra = symbologyExtra,
                )
            }.getOrElse { BroadcastScannerConfiguration() }
        }

    // The name is stored trimmed, so a blank name reads back through cashierIdentity as null.
    suspend fun setCashierIdentity(
        cashierName: String,
        cashierId: Long?,
    ) {
        context.dataStore.edit { preferences ->
            preferences[CashierNameKey] = cashierName.trim()
            // Removing the key when no id is given stops an earlier cashier's id from pairing with
            // the new name.
            if (cashierId == null) {
                preferences.remove(CashierIdKey)
            } else {
                preferences[CashierIdKey] = cashierId
            }
        }
    }

    suspend fun clearCashierIdentity() {
        context.dataStore.edit { preferences ->
            preferences.remove(CashierNameKey)
            preferences.remove(CashierIdKey)
        }
    }

    // Transport and paper width are stored by enum constant name. Renaming a constant makes older
    // stored values fall back to defaults on read. Storing transport NONE reads back as
    // BLUETOOTH_SPP.
    suspend fun setConfiguredPrinter(printer: ConfiguredPrinter) {
        context.dataStore.edit { preferences ->
            preferences[PrinterIdKey] = printer.id.trim()
            preferences[PrinterNameKey] = printer.displayName.trim()
            preferences[PrinterTransportKey] = printer.transport.name
            preferences[PrinterPaperWidthKey] = printer.paperWidth.name
            preferences[CashDrawerEnabledKey] = printer.cashDrawerEnabled
        }
    }

    suspend fun clearConfiguredPrinter() {
        context.dataStore.edit { preferences ->
            preferences.remove(PrinterIdKey)
            preferences.remove(PrinterNameKey)
            preferences.remove(PrinterTransportKey)
            preferences.remove(PrinterPaperWidthKey)
            preferences.remove(CashDrawerEnabledKey)
        }
    }

    // Values are stored untrimmed; the flow trims them on read. Unlike the other groups, this one
    // has no clear method.
    suspend fun setBroadcastScannerConfiguration(configuration: BroadcastScannerConfiguration) {
        context.dataStore.edit { preferences ->
            preferences[BroadcastScannerEnabledKey] = configuration.enabled
            preferences[BroadcastScannerActionKey] = configuration.action
            preferences[BroadcastScannerCategoryKey] = configuration.category
            preferences[BroadcastScannerDataExtraKey] = configuration.dataExtra
            preferences[BroadcastScannerSymbologyExtraKey] = configuration.symbologyExtra
        }
    }

    // These strings are the on-disk key names. Renaming a key, or changing its value type, leaves
    // previously stored values unread.
    private companion object {
        val CashierIdKey = longPreferencesKey("cashier_id")
        val CashierNameKey = stringPreferencesKey("cashier_name")
        val PrinterIdKey = stringPreferencesKey("receipt_printer_id")
        val PrinterNameKey = stringPreferencesKey("receipt_printer_name")
        val PrinterTransportKey = stringPreferencesKey("receipt_printer_transport")
        val PrinterPaperWidthKey = stringPreferencesKey("receipt_printer_paper_width")
        val CashDrawerEnabledKey = booleanPreferencesKey("receipt_printer_cash_drawer_enabled")
        val BroadcastScannerEnabledKey = booleanPreferencesKey("broadcast_scanner_enabled")
        val BroadcastScannerActionKey = stringPreferencesKey("broadcast_scanner_action")
        val BroadcastScannerCategoryKey = stringPreferencesKey("broadcast_scanner_category")
        val BroadcastScannerDataExtraKey = stringPreferencesKey("broadcast_scanner_data_extra")
        val BroadcastScannerSymbologyExtraKey =
            stringPreferencesKey("broadcast_scanner_symbology_extra")
    }
}
