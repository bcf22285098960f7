/*
 * Listens for barcode scan broadcasts only while the caller has signalled foreground and the
 * current configuration is enabled, publishing accepted scans on scans and registration and
 * last-scan state on status. Incoming configurations and the foreground flag are combined in one
 * coroutine, and every change runs applyConfiguration. That method unregisters the receiver when
 * needed, builds a new processor when the configuration differs, and registers again with a filter
 * built from the configured action and optional category. Each received intent is read by
 * extraText and validated by the current processor before the event and status are updated.
 */
package com.garleza.pos.hardware

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Foreground-gated receiver for Android barcode broadcast intents.
 */
class AndroidBroadcastBarcodeScanner(
    context: Context,
    configurations: Flow<BroadcastScannerConfiguration>,
) {
    private val appContext = context.applicationContext
    /**
     * Main.immediate runs applyConfiguration on the main thread, which is also where onReceive is
     * delivered for a receiver registered without a handler.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Starts false, so nothing is registered until startForegroundListening is called.
     */
    private val foreground = MutableStateFlow(false)
    /**
     * With no replay, collectors only see scans emitted after they subscribe. Up to 16 events are
     * buffered for slow collectors, and the oldest is dropped on overflow, so tryEmit does not
     * fail when the buffer is full.
     */
    private val _scans = MutableSharedFlow<BarcodeScanEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val _status = MutableStateFlow(BroadcastScannerStatus())

    /**
     * Default until the first configuration arrives. It is compared by equality in
     * applyConfiguration to decide whether the processor must be rebuilt.
     */
    private var activeConfiguration = BroadcastScannerConfiguration()
    private var processor = BroadcastBarcodeScanProcessor(activeConfiguration)
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    private var receiverRegistered = false

    val scans: SharedFlow<BarcodeScanEvent> = _scans.asSharedFlow()
    val status: StateFlow<BroadcastScannerStatus> = _status.asStateFlow()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent?) {
            intent ?: return
            // The processor returns null for intents it rejects, which leaves status and scans
            // untouched. The symbology extra is read only when a non-blank key is configured.
            val event = processor.accept(
                action = intent.action,
                data = intent.extraText(activeConfiguration.dataExtra),
                symbology = activeConfiguration.symbologyExtra.takeIf { it.isNotBlank() }
                    ?.let { intent.extraText(it) },
                receivedAtMillis = System.currentTimeMillis(),
            ) ?: return

            // A successful scan clears any earlier registration failure code.
            _status.value = _status.value.copy(
                hasReceivedScan = true,
                lastScanAtMillis = event.receivedAtMillis,
                lastSymbology = event.symbology,
                failureCode = null,
            )
            _scans.tryEmit(event)
        }
    }

    init {
        scope.launch {
            // Repeated equal configurations are dropped. combine needs one value from each flow,
            // and foreground supplies its value at once as a StateFlow.
            combine(configurations.distinctUntilChanged(), foreground) { configuration, isForeground ->
                configuration to isForeground
            }.collect { (configuration, isForeground) -> applyConfiguration(configuration, isForeground) }
        }
    }

    fun startForegroundListening() {
        foreground.value = true
    }

    fun stopForegroundListening() {
        foreground.value = false
    }

    private fun applyConfiguration(configuration: BroadcastScannerConfiguration, isForeground: Boolean) {
        val shouldCreateNewProcessor = configuration != activeConfiguration
        // A changed configuration always unregisters, even if it stays enabled and foregrounded.
        // The receiver is then registered again below with the new action and category.
        if (shouldCreateNewProcessor || !configuration.enabled || !isForeground) unregisterReceiver()

        if (shouldCreateNewProcessor) {
            activeConfiguration = configuration
            processor = BroadcastBarcodeScanProcessor(configuration)
            // A new configuration resets status, clearing scan history and any failure code.
            _status.value = BroadcastScannerStatus(configuration = configuration)
        } else {
            _status.value = _status.value.copy(configuration = configuration)
        }

        if (configuration.enabled && isForeground && !receiverRegistered) {
            runCatching {
                val filter = IntentFilter(configuration.action).apply {
                    // The category is only added when it is non-blank. Once added, broadcasts must
                    // carry that category to match.
                    configuration.category.takeIf { it.isNotBlank() }?.let(::addCategory)
                }
                ContextCompat.registerReceiver(
                    appContext,
                    receiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED,
                )
            }.onSuccess {
                receiverRegistered = true
                _status.value = _status.value.copy(isRegistered = true, failureCode = null)
            }.onFailure {
                // The flag stays false, so the next configuration or foreground change tries to
                // register again.
                receiverRegistered = false
                _status.value = _status.value.copy(
                    isRegistered = false,
                    failureCode = BroadcastScannerFailureCode.REGISTRATION_FAILED,
                )
            }
        }
    }

    private fun unregisterReceiver() {
        if (!receiverRegistered) {
            _status.value = _status.value.copy(isRegistered = false)
            return
        }
        // An exception from unregistering is ignored, and the receiver is still treated as
        // unregistered.
        runCatching { appContext.unregisterReceiver(receiver) }
        receiverRegistered = false
        _status.value = _status.value.copy(isRegistered = false)
    }

    /**
     * Tries a String extra first, then a CharSequence, then a byte array decoded as UTF-8, and
     * returns null if none is present.
     */
    private fun Intent.extraText(key: String): String? = getStringExtra(key)
        ?: getCharSequenceExtra(key)?.toString()
        ?: getByteArrayExtra(key)?.toString(Charsets.UTF_8)
}
