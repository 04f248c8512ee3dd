package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.hilt.android.qualifiers.ApplicationContext;
import flow.Flows;
import flow.ReadOnlyFlow;
import flow.ValueFlow;

public final class BleSettings {
    public static final SettingsCompanion Companion = new SettingsCompanion();
    public final ValueFlow enabledFlow;
    public final ReadOnlyFlow enabledState;
    public final boolean hasWatchFeature;
    public final SharedPreferences preferences;
    public final ValueFlow rssiThresholdFlow;
    public final ReadOnlyFlow rssiThresholdState;

    public BleSettings(@ApplicationContext Context context) {
        this.preferences = context.getSharedPreferences("wave_passport_ble_settings", 0);
        this.hasWatchFeature = context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        // Defaults to -65 when no threshold has been stored.
        int threshold = this.preferences.getInt("rssi_threshold", -65);
        // Watches use a lower threshold, but never below -90
        if (this.hasWatchFeature && threshold <= 0) {
            // On a watch, -65 becomes -73 and -85 becomes -90 (clamped). Positive stored values
            // are left unchanged.
            threshold = Math.max(threshold - 8, -90);
        }
        ValueFlow thresholdFlow = Flows.create(Integer.valueOf(threshold));
        this.rssiThresholdFlow = thresholdFlow;
        this.rssiThresholdState = new ReadOnlyFlow(thresholdFlow);
        // BLE counts as enabled when the flag has never been stored.
        ValueFlow enabledValueFlow = Flows.create(Boolean.valueOf(this.preferences.getBoolean("ble_enabled", true)));
        this.enabledFlow = enabledValueFlow;
        this.enabledState = new ReadOnlyFlow(enabledValueFlow);
    }
}
