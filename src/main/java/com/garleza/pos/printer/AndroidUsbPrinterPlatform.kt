/*
 * Finds attached USB devices that expose a printer-class interface with a bulk OUT endpoint, and
 * lets callers request access, test that the interface can be claimed, and send bytes to it. Every
 * public call re-scans the device list and maps a printer id to a freshly built target, so no
 * connection is kept between calls. Permission answers come back through
 * UsbPermissionResultRegistry, keyed by a random request id carried in a broadcast PendingIntent.
 * Permission must be held before probe or write, because open throws SecurityException otherwise.
 */
package com.garleza.pos.printer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** Android USB-host implementation of [UsbPrinterPlatform] for printer-class devices with a bulk OUT endpoint. */
class AndroidUsbPrinterPlatform(context: Context) : UsbPrinterPlatform {
    private val appContext = context.applicationContext
    private val packageManager = appContext.packageManager
    private val usbManager = appContext.getSystemService(UsbManager::class.java)

    override fun hostAvailable(): Boolean =
        usbManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)

    override fun connectedPrinters(): List<UsbPrinterPort> =
        targets().map { UsbPrinterPort(it.identity, it.displayName, usbManager?.hasPermission(it.device) == true) }

    /**
     * Returns true at once if permission is already held, and false without a manager or a
     * matching printer. Otherwise it suspends until the receiver completes the registered deferred
     * or 45 seconds pass, where a timeout yields false.
     */
    override suspend fun requestPermission(printerId: String): Boolean {
        val manager = usbManager ?: return false
        val target = resolveTarget(printerId) ?: return false
        if (manager.hasPermission(target.device)) return true
        val requestId = UUID.randomUUID().toString()
        val result = CompletableDeferred<Boolean>()
        UsbPermissionResultRegistry.register(requestId, result)
        val intent = Intent(appContext, UsbPermissionReceiver::class.java)
            .setAction(UsbPermissionReceiver.ACTION_USB_PERMISSION)
            .putExtra(UsbPermissionReceiver.EXTRA_REQUEST_ID, requestId)
        // Each request takes a new request code from the shared counter. Intents differing only in
        // extras count as the same PendingIntent, so a repeated code would reuse an earlier intent
        // that carries the old request id.
        val pending = PendingIntent.getBroadcast(
            appContext,
            permissionRequestCodes.incrementAndGet(),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
        )
        return try {
            manager.requestPermission(target.device, pending)
            withTimeoutOrNull(PERMISSION_TIMEOUT_MILLIS) { result.await() } == true
        } finally {
            UsbPermissionResultRegistry.remove(requestId)
            pending.cancel()
        }
    }

    /**
     * Answers only whether the interface can be claimed right now, and releases it immediately. A
     * missing printer gives false, but missing permission throws from open.
     */
    override fun probe(printerId: String): Boolean {
        val target = resolveTarget(printerId) ?: return false
        val connection = open(target)
        return try {
            connection.claimInterface(target.usbInterface, true)
        } finally {
            // The release is wrapped so that a failure there still lets close run.
            runCatching { connection.releaseInterface(target.usbInterface) }
            connection.close()
        }
    }

    /**
     * Sends the bytes in chunks of at most 16 KiB. If each transfer sends everything it was asked
     * for, 40,000 bytes go as 16,384, 16,384 and 7,232, and the method returns 40,000.
     */
    override fun write(printerId: String, bytes: ByteArray, timeoutMillis: Int): Int {
        val target = resolveTarget(printerId) ?: throw IOException("USB printer not found")
        val connection = open(target)
        var claimed = false
        var transferred = 0
        try {
            claimed = connection.claimInterface(target.usbInterface, true)
            if (!claimed) throw IOException("USB printer interface is busy")
            while (transferred < bytes.size) {
                val requested = minOf(MAX_BULK_CHUNK_BYTES, bytes.size - transferred)
                val sent = connection.bulkTransfer(target.endpoint, bytes, transferred, requested, timeoutMillis)
                // A zero or negative result aborts the write, and the exception carries the count
                // of bytes already accepted.
                if (sent <= 0) throw UsbPrinterTransferException(transferred)
                transferred += sent
            }
            return transferred
        } catch (mismatch: UsbPrinterTransferException) {
            throw mismatch
        } catch (security: SecurityException) {
            throw security
        } catch (exception: Exception) {
            // A partial transfer is reported with the number of bytes already sent.
            if (transferred > 0) throw UsbPrinterTransferException(transferred, exception)
            throw if (exception is IOException) exception else IOException("USB printer transfer failed", exception)
        } finally {
            // The interface is released only if the claim succeeded, and the connection is closed
            // in every case.
            if (claimed) runCatching { connection.releaseInterface(target.usbInterface) }
            connection.close()
        }
    }

    private fun open(target: AndroidUsbTarget): UsbDeviceConnection {
        val manager = usbManager ?: throw IOException("USB host unavailable")
        if (!manager.hasPermission(target.device)) throw SecurityException("USB permission required")
        return manager.openDevice(target.device) ?: throw IOException("USB printer could not be opened")
    }

    /**
     * Builds the same port list as connectedPrinters, so the id is matched against the same
     * candidates the caller saw. The chosen port is then mapped back to its target by identity.
     */
    private fun resolveTarget(printerId: String): AndroidUsbTarget? {
        val targets = targets()
        val ports = targets.map { UsbPrinterPort(it.identity, it.displayName, usbManager?.hasPermission(it.device) == true) }
        val selected = resolveUsbPrinterPort(printerId, ports) ?: return null
        return targets.firstOrNull { it.identity == selected.identity }
    }

    /**
     * Sorting by display name and then identity id keeps the order stable between scans.
     */
    private fun targets(): List<AndroidUsbTarget> {
        val manager = usbManager ?: return emptyList()
        return manager.deviceList.values
            .mapNotNull { device -> printerTarget(device) }
            .sortedWith(compareBy(AndroidUsbTarget::displayName, { it.identity.id }))
    }

    /**
     * Picks the first printer-class interface that has a bulk OUT endpoint. When the device class
     * itself is printer, every interface qualifies. Returns null if no interface matches.
     */
    private fun printerTarget(device: UsbDevice): AndroidUsbTarget? {
        for (interfaceIndex in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(interfaceIndex)
            val printerClass = device.deviceClass == UsbConstants.USB_CLASS_PRINTER ||
                usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER
            if (!printerClass) continue
            for (endpointIndex in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(endpointIndex)
                if (endpoint.direction == UsbConstants.USB_DIR_OUT &&
                    endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK
                ) {
                    return AndroidUsbTarget(
                        device = device,
                        usbInterface = usbInterface,
                        endpoint = endpoint,
                        identity = UsbPrinterIdentity.create(device.vendorId, device.productId, device.deviceName),
                        displayName = safeDisplayName(device),
                    )
                }
            }
        }
        return null
    }

    private fun safeDisplayName(device: UsbDevice): String {
        // productName is read inside runCatching because reading it can throw. The name is
        // stripped of control characters, trimmed, cut to 80 characters, and dropped if blank.
        val name = runCatching { device.productName }.getOrNull()
            ?.filterNot(Char::isISOControl)
            ?.trim()
            ?.take(80)
            ?.takeIf(String::isNotBlank)
        // Vendor 0x1A2B with product 0x0003 gives "USB receipt printer 1A2B:0003".
        return name ?: "USB receipt printer %04X:%04X".format(Locale.ROOT, device.vendorId, device.productId)
    }

    private data class AndroidUsbTarget(
        val device: UsbDevice,
        val usbInterface: UsbInterface,
        val endpoint: UsbEndpoint,
        val identity: UsbPrinterIdentity,
        val displayName: String,
    )

    private companion object {
        const val PERMISSION_TIMEOUT_MILLIS = 45_000L
        const val MAX_BULK_CHUNK_BYTES = 16 * 1024
        /**
         * This counter lives in the companion object, so request codes keep increasing across all
         * instances.
         */
        val permissionRequestCodes = AtomicInteger(4_000)
    }
}
