/*
 * Feeds /ble-settings data events from the phone into BleSettingsListenerService and checks the
 * resulting BleSettings. On a phone the threshold is applied as sent; on a watch it is lowered by
 * 8 dB but not below -90. An out-of-range value falls back to -65, and preferences keep the
 * requested value. An event that changes nothing writes nothing.
 */
package wear

import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import app.ble.BleSettings
import com.google.android.gms.wearable.DataMap
import com.norrerex.wavepassport.wear.sync.BleSettingsListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.PhoneDataLayer

@RunWith(RobolectricTestRunner::class)
class BleSettingsFromPhoneTest {
    private fun service(watch: Boolean): BleSettingsListenerService {
        val pm = ApplicationProvider.getApplicationContext<android.app.Application>().packageManager
        // Set before the service is created, so the BleSettings it receives sees the right kind of
        // device.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_WATCH, watch)
        return Robolectric.setupService(BleSettingsListenerService::class.java)
    }

    /**
     * One event carrying the threshold and the enabled flag, as the phone puts them.
     */
    private fun send(service: BleSettingsListenerService, threshold: Int, enabled: Boolean) =
        service.onDataChanged(PhoneDataLayer.dataChanged("/ble-settings", DataMap().apply {
            putInt("rssiThreshold", threshold); putBoolean("bleEnabled", enabled)
        }))

    private val BleSettings.threshold get() = rssiThresholdState.value as Int

    @Test
    fun inRangeThresholdOnAPhoneIsAppliedAsIs() {
        val service = service(watch = false)
        send(service, -70, false)
        val settings = service.getBleSettings()
        // -70 is in range, so a phone uses it unchanged.
        assertEquals(-70, settings.threshold)
        assertEquals(false, settings.enabledState.value)
        assertEquals(-70, settings.preferences.getInt("rssi_threshold", 0))
        assertFalse(settings.preferences.getBoolean("ble_enabled", true))
    }

    @Test
    fun watchCompensatesByEightFlooredAtMinus90ButStoresTheRequestedValue() {
        val service = service(watch = true)
        send(service, -70, true)
        // -70 - 8 = -78 on a watch.
        assertEquals(-78, service.getBleSettings().threshold)
        // Preferences keep the requested -70, not the applied -78.
        assertEquals(-70, service.getBleSettings().preferences.getInt("rssi_threshold", 0))
        send(service, -85, true)
        // -85 - 8 = -93, which is floored to -90.
        assertEquals(-90, service.getBleSettings().threshold)
    }

    @Test
    fun outOfRangeFallsBackToMinus65AndAnUnchangedEventWritesNothing() {
        val service = service(watch = false)
        send(service, -20, true)
        // -20 is out of range, so the default -65 applies.
        assertEquals(-65, service.getBleSettings().threshold)
        // Preferences are cleared, so any write from the next event would show.
        service.getBleSettings().preferences.edit().clear().commit()
        send(service, -65, true)
        // -65 with enabled true matches the current settings, so nothing is written.
        assertFalse(service.getBleSettings().preferences.contains("rssi_threshold"))
    }
}
