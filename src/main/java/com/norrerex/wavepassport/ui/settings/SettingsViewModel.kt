/*
 * Backs the settings screen by exposing credential, BLE state, RSSI threshold, BLE-enabled and
 * biometric flows, and by running save, enroll, reset and watch sync in viewModelScope, with
 * results reported through callbacks. Access revocation, enrolment and facility name are read
 * again from the repository preferences on each access and are not cached. The biometric switch
 * updates both the persisted preference and the in-memory flow, so observers see the change
 * without rereading storage.
 */
package com.norrerex.wavepassport.ui.settings

import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import biometric.BiometricGate
import biometric.BiometricGateImpl
import biometric.BiometricPrefs
import bluetooth.BleRepo
import bluetooth.UnlockState
import com.norrerex.wavepassport.ble.BleSettings
import credentials.CredentialState
import credentials.CredentialsRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import sync.DeviceReport
import sync.WearSync

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repo: CredentialsRepo,
    private val wearSync: WearSync,
    private val ble: BleRepo,
    private val biometricGate: BiometricGate,
    private val biometricPrefs: BiometricPrefs,
    private val bleSettings: BleSettings,
    private val deviceReport: DeviceReport,
) : ViewModel() {

    /**
     * Seeds with the repository's current value instead of null, so a fresh read matches the
     * stored credential before collection starts. Upstream collection stops 5 s after the last
     * subscriber leaves.
     */
    val credential: StateFlow<CredentialState?> =
        repo.credentialFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), repo.credentialFlow.value)

    val bleState: StateFlow<UnlockState> =
        ble.stateFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UnlockState.Idle)

    val rssiThreshold: StateFlow<Int> = bleSettings.rssiThresholdFlow
    val bleEnabled: StateFlow<Boolean> = bleSettings.bleEnabledFlow

    val biometricRequired: StateFlow<Boolean> = biometricPrefs.requiredFlow

    /**
     * Writes the preference first and then sets the flow. apply() only commits to disk in the
     * background, so observers rely on the flow value for the immediate change.
     */
    fun setBiometricRequired(value: Boolean) {
        biometricPrefs.prefs.edit().putBoolean("require_biometric", value).apply()
        biometricPrefs.mutableRequired.value = value
    }

    val accessRevoked: Boolean
        get() = repo.preferences().getBoolean("access_revoked", false)

    val isTokenEnrolled: Boolean
        get() = repo.isTokenEnrolled()

    val facilityName: String
        get() = repo.preferences().getString("facility_name", "") ?: ""

    fun saveCredentials(c: CredentialState, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.save(c)
            onDone()
        }
    }

    /**
     * Reports false without contacting the watch when no credential is loaded, because &&
     * short-circuits. Otherwise the Result's isSuccess decides. The seed passed along is null when
     * no "watch_seed_hex" entry exists.
     */
    fun syncToWatch(onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            val current = repo.credentialFlow.value
            val synced = current != null &&
                wearSync.sync(current, repo.deviceId(), repo.preferences().getString("watch_seed_hex", null)).isSuccess
            onDone(synced)
        }
    }

    fun resetCredentials(onDone: () -> Unit) {
        viewModelScope.launch {
            repo.clear()
            onDone()
        }
    }

    /**
     * Any exception from enroll goes to onError and is discarded. Unlike SetupViewModel, this path
     * runs no follow-up sync or device report.
     */
    fun enroll(payload: String, onOk: () -> Unit, onError: () -> Unit) {
        viewModelScope.launch {
            try {
                repo.enroll(payload)
                onOk()
            } catch (e: Exception) {
                onError()
            }
        }
    }

    /**
     * Evaluated on every read. It is true only when strong biometrics or the device credential can
     * authenticate at that moment. The cast requires the injected gate to be BiometricGateImpl,
     * because its context is needed.
     */
    val biometricAvailable: Boolean
        get() {
            val mgr = BiometricManager.from((biometricGate as BiometricGateImpl).context)
            return mgr.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            ) == BiometricManager.BIOMETRIC_SUCCESS
        }
}
