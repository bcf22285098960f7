/*
 * Drives a paired Bluetooth SPP receipt printer by sending it ESC/POS bytes. Each public call runs
 * on Dispatchers.IO and first reads the configured printer from the preferences store, rejecting
 * it when its transport is not Bluetooth SPP. Printing and drawer opening encode their bytes and
 * pass them to sendBytes. sendBytes repeats the permission, adapter and pairing checks, then
 * opens, writes to and closes an RFCOMM socket for that single call. Problems come back as
 * PrintResult.Failure values, while pairedDevices throws PrinterAccessException instead.
 */
package com.garleza.pos.printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.hardware.CashDrawerOpenRequest
import com.garleza.pos.hardware.EscPosCashDrawerEncoder
import com.garleza.pos.hardware.EscPosReceiptEncoder
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.PrinterAccessException
import com.garleza.pos.hardware.PrinterDevice
import com.garleza.pos.hardware.PrinterFailureCode
import com.garleza.pos.hardware.PrinterProfile
import com.garleza.pos.hardware.PrinterReadiness
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.hardware.ReceiptPrintJob
import com.garleza.pos.hardware.TransportReceiptPrinter
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

class BluetoothEscPosPrinter(private val context: Context, internal val preferences: PosPreferencesStore) : TransportReceiptPrinter {
    override val transport = PrinterTransport.BLUETOOTH_SPP

    /**
     * Lists every bonded device, not only printers. Devices with no name get a fixed label, and
     * the list is sorted by name with the address breaking ties.
     */
    override suspend fun pairedDevices(): List<PrinterDevice> = withContext(Dispatchers.IO) {
        requireBluetoothPermission()
        val adapter = bluetoothAdapter() ?: throw PrinterAccessException(PrinterFailureCode.BLUETOOTH_UNAVAILABLE, "Bluetooth is not available on this terminal.")
        adapter.bondedDevices.map { PrinterDevice(it.address, it.name ?: "Paired Bluetooth device", transport) }.sortedWith(compareBy({ it.displayName }, { it.id }))
    }

    /**
     * Checks run in a fixed order and the first one that fails sets the failure code. For example,
     * a configured printer that is no longer paired while Bluetooth is off reports
     * BLUETOOTH_UNAVAILABLE, not DEVICE_NOT_FOUND. No socket is opened, so a ready result means
     * only that the device is bonded.
     */
    override suspend fun readiness(): PrinterReadiness = withContext(Dispatchers.IO) {
        val configured = preferences.configuredPrinter.first() ?: return@withContext PrinterReadiness(transport, false, bluetoothAdapter() != null, false, null, null, PrinterFailureCode.NOT_CONFIGURED)
        if (configured.transport != transport) return@withContext PrinterReadiness(transport, false, bluetoothAdapter() != null, false, null, null, PrinterFailureCode.NOT_CONFIGURED)
        if (!hasBluetoothPermission()) return@withContext PrinterReadiness(transport, true, false, false, configured.id, configured.displayName, PrinterFailureCode.PERMISSION_REQUIRED)
        val adapter = bluetoothAdapter() ?: return@withContext PrinterReadiness(transport, true, false, false, configured.id, configured.displayName, PrinterFailureCode.BLUETOOTH_UNAVAILABLE)
        if (!adapter.isEnabled) return@withContext PrinterReadiness(transport, true, false, false, configured.id, configured.displayName, PrinterFailureCode.BLUETOOTH_UNAVAILABLE)
        val paired = adapter.bondedDevices.firstOrNull { it.address == configured.id } ?: return@withContext PrinterReadiness(transport, true, true, false, configured.id, configured.displayName, PrinterFailureCode.DEVICE_NOT_FOUND)
        // Prefers the device's current Bluetooth name and falls back to the stored display name.
        PrinterReadiness(transport, true, true, true, configured.id, paired.name ?: configured.displayName)
    }

    override suspend fun print(job: ReceiptPrintJob): PrintResult = withContext(Dispatchers.IO) {
        val configured = preferences.configuredPrinter.first() ?: return@withContext PrintResult.Failure(PrinterFailureCode.NOT_CONFIGURED, "Choose a paired receipt printer in Settings.", false)
        if (configured.transport != transport) return@withContext PrintResult.Failure(PrinterFailureCode.NOT_CONFIGURED, "The selected receipt printer uses a different hardware adapter.", false)
        // The paper width stored with the configured printer sets the encoder profile, so changing
        // the width in settings changes the layout of the next receipt.
        val bytes = EscPosReceiptEncoder(PrinterProfile(configured.paperWidth)).encode(job)
        sendBytes(configured, bytes)
    }

    override suspend fun openCashDrawer(request: CashDrawerOpenRequest): PrintResult = withContext(Dispatchers.IO) {
        // The blank-identifier check runs before the preferences are read, so an unusable request
        // fails without touching settings or hardware.
        if (request.requestId.isBlank()) return@withContext PrintResult.Failure(PrinterFailureCode.UNSUPPORTED, "A drawer action requires a unique request identifier.", false)
        val configured = preferences.configuredPrinter.first() ?: return@withContext PrintResult.Failure(PrinterFailureCode.NOT_CONFIGURED, "Choose a paired receipt printer in Settings.", false)
        if (configured.transport != transport) return@withContext PrintResult.Failure(PrinterFailureCode.NOT_CONFIGURED, "The selected receipt printer uses a different hardware adapter.", false)
        // The drawer pulse goes through the printer, so the drawer is refused unless it is enabled
        // on the configured printer.
        if (!configured.cashDrawerEnabled) return@withContext PrintResult.Failure(PrinterFailureCode.UNSUPPORTED, "The printer-driven cash drawer is disabled in Settings.", false)
        sendBytes(configured, EscPosCashDrawerEncoder().encode())
    }

    /**
     * Permission, adapter and pairing are checked again here because the state may have changed
     * since readiness was last queried. The device is matched by address against printer.id.
     */
    private suspend fun sendBytes(printer: ConfiguredPrinter, bytes: ByteArray): PrintResult {
        if (!hasBluetoothPermission()) return PrintResult.Failure(PrinterFailureCode.PERMISSION_REQUIRED, "Bluetooth permission is required to print receipts.", false)
        val adapter = bluetoothAdapter() ?: return PrintResult.Failure(PrinterFailureCode.BLUETOOTH_UNAVAILABLE, "Bluetooth is not available on this terminal.", false)
        if (!adapter.isEnabled) return PrintResult.Failure(PrinterFailureCode.BLUETOOTH_UNAVAILABLE, "Turn on Bluetooth before printing.", true)
        val device = adapter.bondedDevices.firstOrNull { it.address == printer.id } ?: return PrintResult.Failure(PrinterFailureCode.DEVICE_NOT_FOUND, "The configured printer is no longer paired.", false)
        // Bluetooth SPP accessories use the well-known Serial Port Profile UUID.
        val socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID)
        // Records whether connect() returned, so a later IOException can be reported as a write
        // failure rather than a connection failure.
        var connected = false
        return try {
            // Stopping any running discovery before connecting follows the platform's advice for
            // RFCOMM sockets, because discovery slows connections.
            adapter.cancelDiscovery()
            // One 15-second limit covers both connecting and writing. runInterruptible turns the
            // timeout's cancellation into a thread interrupt, so the blocking socket calls can be
            // broken off.
            withTimeout(CONNECT_TIMEOUT_MILLIS) {
                runInterruptible {
                    socket.connect()
                    connected = true
                    socket.outputStream.use { output ->
                        output.write(bytes)
                        output.flush()
                    }
                }
            }
            // Success means the socket accepted and flushed the bytes. It does not confirm that
            // the printer printed them.
            PrintResult.Success(bytes.size, printer.id, PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED)
        } catch (e: TimeoutCancellationException) {
            // A timeout during the write is also reported as CONNECTION_FAILED, whatever the value
            // of connected.
            PrintResult.Failure(PrinterFailureCode.CONNECTION_FAILED, "The printer connection timed out.", true)
        } catch (e: SecurityException) {
            PrintResult.Failure(PrinterFailureCode.PERMISSION_REQUIRED, "Bluetooth permission is required to print receipts.", false)
        } catch (e: IOException) {
            if (connected) PrintResult.Failure(PrinterFailureCode.WRITE_FAILED, "The printer disconnected while receiving the receipt.", true)
            else PrintResult.Failure(PrinterFailureCode.CONNECTION_FAILED, "The paired printer could not be reached.", true)
        } finally {
            // Always closes the socket, even on success, and ignores any error from closing, so
            // the catch results above stay unchanged.
            runCatching { socket.close() }
        }
    }

    private fun requireBluetoothPermission() { if (!hasBluetoothPermission()) throw PrinterAccessException(PrinterFailureCode.PERMISSION_REQUIRED, "Bluetooth permission is required to list paired printers.") }
    /**
     * Below Android 12 (API level 31, VERSION_CODES.S) there is no BLUETOOTH_CONNECT runtime
     * permission, so the check passes there.
     */
    private fun hasBluetoothPermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    private fun bluetoothAdapter(): BluetoothAdapter? = context.getSystemService(BluetoothManager::class.java)?.adapter

    /**
     * The connect timeout is in milliseconds.
     */
    private companion object { const val CONNECT_TIMEOUT_MILLIS = 15_000L; val SERIAL_PORT_PROFILE_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB") }
}
