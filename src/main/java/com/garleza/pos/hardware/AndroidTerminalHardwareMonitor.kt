/*
 * Collects a one-shot TerminalHardwareSnapshot by combining battery, network and input-device
 * queries on Android system services with the states reported by the printer, broadcast scanner
 * and camera capability objects. The broadcast scanner's current StateFlow value is read as it
 * stands, while the camera capability is refreshed on every call, which also updates that object's
 * own status flow.
 */
package com.garleza.pos.hardware

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.view.InputDevice

class AndroidTerminalHardwareMonitor(
    context: Context,
    private val receiptPrinter: ReceiptPrinter,
    private val broadcastScanner: AndroidBroadcastBarcodeScanner,
    private val cameraScanner: AndroidCameraBarcodeScannerCapability
) {
    private val appContext = context.applicationContext
    private val packageManager = appContext.packageManager

    suspend fun snapshot(): TerminalHardwareSnapshot {
        val barcode = broadcastScanner.status.value
        val camera = cameraScanner.refresh()
        return TerminalHardwareSnapshot(
            batteryPercent = batteryPercent(),
            networkType = networkType(),
            printer = receiptPrinter.readiness(),
            cameraPresent = camera.cameraPresent,
            cameraScannerPermissionGranted = camera.permissionGranted,
            cameraScannerValidated = camera.validated,
            hidScannerConnected = hasExternalKeyboardWedge(),
            broadcastScannerConfigured = barcode.configured,
            broadcastScannerListening = barcode.listening,
            integratedScannerReady = barcode.ready,
            nfcPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC),
            bluetoothPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
        )
    }

    private fun batteryPercent(): Int? {
        // A missing service or a capacity outside 0..100 yields null rather than an unusable
        // percentage.
        val manager = appContext.getSystemService(BatteryManager::class.java) ?: return null
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            .takeIf { it in 0..100 }
    }

    private fun networkType(): String {
        val manager = appContext.getSystemService(ConnectivityManager::class.java) ?: return "UNKNOWN"
        // No active network means OFFLINE, while a missing service or missing capabilities means
        // UNKNOWN.
        val network = manager.activeNetwork ?: return "OFFLINE"
        val capabilities = manager.getNetworkCapabilities(network) ?: return "UNKNOWN"
        // The order settles ties: a network carrying both VPN and WIFI transports reports WIFI,
        // and ETHERNET wins over every other transport.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "BLUETOOTH"
            else -> "OTHER"
        }
    }

    private fun hasExternalKeyboardWedge(): Boolean =
        InputDevice.getDeviceIds().any { id ->
            val device = InputDevice.getDevice(id) ?: return@any false
            // The SDK check sits before isExternal, so that call is skipped below Android 10,
            // where this check therefore always returns false; the bitmask test requires every
            // SOURCE_KEYBOARD bit.
            !device.isVirtual &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                device.isExternal &&
                device.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD
        }
}
