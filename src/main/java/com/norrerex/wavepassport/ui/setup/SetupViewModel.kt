/*
 * Completes device setup along one of two paths: a scanned payload goes to the credentials
 * repository, or a site and client ID go to the self-enroll service. On success, both paths run
 * finishEnrollment before onOk. finishEnrollment applies a stored calibrated RSSI threshold, then
 * attempts a watch sync and a device report, and neither of these can fail the enrollment.
 */
package com.norrerex.wavepassport.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrerex.wavepassport.ble.BleSettings
import com.norrerex.wavepassport.cloud.SelfEnrollService
import credentials.CredentialsRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import sync.DeviceReport
import sync.WearSync

@HiltViewModel
class SetupViewModel @Inject constructor(
    private val repo: CredentialsRepo,
    private val wearSync: WearSync,
    private val bleSettings: BleSettings,
    private val deviceReport: DeviceReport,
    private val selfEnrollService: SelfEnrollService,
) : ViewModel() {

    fun enroll(payload: String, onOk: () -> Unit, onError: () -> Unit) {
        viewModelScope.launch {
            try {
                repo.enroll(payload)
                finishEnrollment()
                onOk()
            } catch (e: Exception) {
                onError()
            }
        }
    }

    /**
     * onError receives an empty string when the exception has no message.
     */
    fun selfEnroll(siteId: String, clientId: String, onOk: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                selfEnrollService.enroll(siteId, clientId)
                finishEnrollment()
                onOk()
            } catch (e: Exception) {
                onError(e.message ?: "")
            }
        }
    }

    suspend fun finishEnrollment() {
        val prefs = repo.preferences()
        // getInt returns 0 when the key is absent, and 0 is skipped. Only negative readings are
        // applied. For example, -70 passes < 0 and gives manualThreshold = true, since every value
        // in this branch is <= 0.
        val rssiCalibrated = prefs.getInt("enrolled_rssi", 0)
        if (rssiCalibrated < 0) {
            bleSettings.updateSettings(rssiCalibrated, manualThreshold = rssiCalibrated <= 0)
        }
        val credential = repo.credentialFlow.value
        // Watch sync and the device report are best effort; failures are ignored.
        if (credential != null) {
            // runCatching absorbs any exception thrown by sync, and a failed Result returned by
            // sync is ignored as well.
            runCatching {
                wearSync.sync(
                    credential,
                    repo.deviceId(),
                    repo.preferences().getString("watch_seed_hex", null),
                )
            }
        }
        runCatching { deviceReport.report() }
    }
}
