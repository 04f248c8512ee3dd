/*
 * View model for the watch screen. It exposes the reader's connection and proximity flows and the
 * credential flow to Compose, launches a tap unlock, and starts or stops the ambient scan for the
 * lifecycle observer.
 */
package com.norrerex.wavepassport.wear.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ble.BleReader
import app.ble.BleSettings
import app.ble.ReaderContract
import app.drarono.TapUnlockContinuation
import credentials.CredentialStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sync.WearService

/** The main screen's state and its tap unlock. */
class DraroNoViewModel(
    val ble: ReaderContract,
    val credentials: CredentialStore,
    val relay: WearService,
    val settings: BleSettings,
) : ViewModel() {
    /**
     * The flows and stopScan live on BleReader rather than on the contract, so the injected reader
     * is cast to reach them.
     */
    private val reader get() = ble as BleReader

    val connectionState get() = reader.connectionState
    val proximityState get() = reader.proximityState
    val credentialState get() = credentials.credentialState

    @Suppress("UNCHECKED_CAST")
    fun tapUnlock() {
        // Launched in viewModelScope, the unlock is cancelled when the view model is cleared.
        viewModelScope.launch(block = TapUnlockContinuation(this, credentials, null) as suspend CoroutineScope.() -> Unit)
    }

    fun startAmbientScan() = ble.startScan()

    fun stopAmbientScan() = BleReader.stopScan(reader, 0)
}
