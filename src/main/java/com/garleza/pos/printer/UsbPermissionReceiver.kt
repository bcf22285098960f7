/*
 * Receives the USB permission broadcast and completes the matching pending request in
 * UsbPermissionResultRegistry, using the request id carried in the intent.
 */
package com.garleza.pos.printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager

class UsbPermissionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with another action or with no request id are ignored.
        if (intent.action != ACTION_USB_PERMISSION) return
        val requestId = intent.getStringExtra(EXTRA_REQUEST_ID) ?: return
        // A missing grant extra counts as denied.
        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        UsbPermissionResultRegistry.complete(requestId, granted)
    }

    companion object {
        const val ACTION_USB_PERMISSION = "com.garleza.pos.USB_PRINTER_PERMISSION"
        const val EXTRA_REQUEST_ID = "com.garleza.pos.extra.USB_PERMISSION_REQUEST_ID"
    }
}
