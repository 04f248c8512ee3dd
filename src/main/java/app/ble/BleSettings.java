/*
 * Reads the BLE settings from private shared preferences once, at construction. Each setting is
 * exposed as a read-only state flow backed by a mutable flow: an RSSI threshold that defaults to
 * -65 and an enabled switch that defaults to true. On devices reporting the watch feature, the
 * threshold is lowered before it is published.
 */
package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.hilt.android.qualifiers.ApplicationContext;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class BleSettings {
    public final MutableStateFlow enabledFlow;
    public final StateFlow enabledState;
    public final boolean hasWatchFeature;
    public final SharedPreferences preferences;
    public final MutableStateFlow rssiThresholdFlow;
    public final StateFlow rssiThresholdState;

    public BleSettings(@ApplicationContext Context context) {
        this.preferences = context.getSharedPreferences("wave_passport_ble_settings", Context.MODE_PRIVATE);
        this.hasWatchFeature = context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        int threshold = this.preferences.getInt("rssi_threshold", -65);
        // Watches use a lower threshold, but never below -90
        if (this.hasWatchFeature && threshold <= 0) {
            // Example: a stored -65 becomes -73, and a stored -85 becomes -90 rather than -93. A
            // positive stored value is left unchanged. The adjusted number lives only in the flow;
            // preferences still hold the stored value.
            threshold = Math.max(threshold - 8, -90);
        }
        MutableStateFlow thresholdFlow = StateFlowKt.MutableStateFlow(Integer.valueOf(threshold));
        this.rssiThresholdFlow = thresholdFlow;
        // Readers get rssiThresholdState; only holders of rssiThresholdFlow can change the value.
        this.rssiThresholdState = FlowKt.asStateFlow(thresholdFlow);
        MutableStateFlow enabledValueFlow = StateFlowKt.MutableStateFlow(Boolean.valueOf(this.preferences.getBoolean("ble_enabled", true)));
        this.enabledFlow = enabledValueFlow;
        this.enabledState = FlowKt.asStateFlow(enabledValueFlow);
    }
}
