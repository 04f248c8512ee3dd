/*
 * Drives the unlock screen by mirroring the BLE repository's state and proximity flows, the
 * BLE-enabled setting and the user name. For as long as the ViewModel lives, it also forwards BLE
 * state changes to the cloud result manager. An unlock request goes through authenticateAndUnlock,
 * which either skips or shows a biometric prompt, and then unlockNow sends the current credential
 * over BLE. Stop and retry reach into BleRepoImpl directly to halt scanning or tear down the
 * connection manager and reset its state.
 */
package com.norrerex.wavepassport.ui.unlock

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import biometric.BiometricGate
import biometric.BiometricGateCallback
import biometric.BiometricGateImpl
import bluetooth.BleRepo
import bluetooth.BleRepoImpl
import bluetooth.Proximity
import bluetooth.UnlockState
import com.norrerex.wavepassport.ble.BleSettings
import com.norrerex.wavepassport.cloud.CloudResultManager
import credentials.CredentialsRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class UnlockViewModel @Inject constructor(
    private val ble: BleRepo,
    private val credentials: CredentialsRepo,
    private val biometricGate: BiometricGate,
    private val cloud: CloudResultManager,
    bleSettings: BleSettings,
) : ViewModel() {

    /**
     * Holds Idle until the BLE flow emits, and stops upstream collection 5 s after the last
     * subscriber leaves.
     */
    val state: StateFlow<UnlockState> =
        ble.stateFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UnlockState.Idle)

    val proximity: StateFlow<Proximity> =
        ble.proximityFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Proximity.OutOfRange)

    val bleEnabled: StateFlow<Boolean> = bleSettings.bleEnabledFlow

    /**
     * A missing credential becomes an empty user name.
     */
    val userName: StateFlow<String> =
        credentials.credentialFlow.map { it?.userName ?: "" }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    /**
     * Collects ble.stateFlow directly rather than state, so it keeps running without any UI
     * subscriber until viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            ble.stateFlow.collect { current ->
                cloud.onBleState(current)
            }
        }
    }

    fun startScan() = ble.startScan()

    /**
     * Both steps need ble to be BleRepoImpl. The requested flag is cleared before scanning is
     * stopped.
     */
    fun stopScan() {
        val bleRepo = ble as BleRepoImpl
        bleRepo.scanRequested = false
        bleRepo.stopScanning()
    }

    /**
     * Order matters: queue a disconnect, close the manager, drop the reference and reset state to
     * Idle, so nothing from the old manager is reused. Only then does it authenticate again, which
     * may show the prompt.
     */
    fun retry(activity: FragmentActivity) {
        val bleRepo = ble as BleRepoImpl
        bleRepo.manager?.disconnect()?.enqueue()
        bleRepo.manager?.close()
        bleRepo.manager = null
        bleRepo.connectionState.value = UnlockState.Idle
        authenticateAndUnlock(activity)
    }

    fun authenticateAndUnlock(activity: FragmentActivity) {
        val gate = biometricGate as BiometricGateImpl
        val onSuccess: () -> Unit = { unlockNow() }
        // A failed prompt triggers no action here, so the caller must start a new attempt.
        val onFailure: () -> Unit = {}
        // No prompt when biometrics aren't required or the last authentication was less than 10 s ago.
        if (!gate.biometricPrefs.requiredFlow.value) {
            onSuccess()
        } else if (System.currentTimeMillis() - gate.lastAuthenticatedAt < 10_000L) {
            onSuccess()
        } else {
            // Prompt callbacks run on the main thread through the gate context's main executor.
            val executor = ContextCompat.getMainExecutor(gate.context)
            val callback = BiometricGateCallback(gate, onSuccess, onFailure)
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock door")
                .setAllowedAuthenticators(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
                )
                .build()
            BiometricPrompt(activity, executor, callback).authenticate(info)
        }
    }

    private fun unlockNow() {
        // Returns without doing anything when no credential is loaded. The BLE unlock runs in
        // viewModelScope, so it is cancelled if the ViewModel is cleared.
        val credential = credentials.credentialFlow.value ?: return
        viewModelScope.launch { ble.unlock(credential) }
    }

    fun nextToken(): String = credentials.nextToken()

    /**
     * Falls back to "ble" when the key is missing or its stored value is null.
     */
    fun getAccessMode(): String =
        credentials.preferences().getString("access_mode", "ble") ?: "ble"
}
