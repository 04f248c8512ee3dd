/*
 * Applies BLE settings that the paired phone publishes as data items at /ble-settings.
 * onDataChanged keeps only changed events at that path. For each item it reads rssiThreshold and
 * bleEnabled and range-checks the threshold. It lowers the threshold when BleSettings has the
 * watch feature flag, then pushes the result into the settings' two state flows. Preferences are
 * written only when a value differs from the current flows. bleSettings must have been injected by
 * the Hilt base class before events arrive.
 */
package com.norrerex.wavepassport.wear.sync;

import app.ble.BleSettings;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;


@AndroidEntryPoint
public final class BleSettingsListenerService extends Hilt_BleSettingsListenerService {
    public BleSettings bleSettings;

    public final BleSettings getBleSettings() {
        BleSettings bleSettings = this.bleSettings;
        if (bleSettings != null) {
            return bleSettings;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bleSettings");
        throw null;
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        Intrinsics.checkNotNullParameter(events, "events");
        ArrayList arrayList = new ArrayList();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            DataEvent dataEvent = (DataEvent) next;
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED && Intrinsics.areEqual(dataEvent.getDataItem().getUri().getPath(), "/ble-settings")) {
                arrayList.add(next);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            DataMap dataMap = DataMapItem.fromDataItem(((DataEvent) it2.next()).getDataItem()).getDataMap();
            Intrinsics.checkNotNullExpressionValue(dataMap, "getDataMap(...)");
            int threshold = -65;
            // Missing keys default to -65 and enabled, so an item that lacks them applies those
            // defaults.
            int requestedThreshold = dataMap.getInt("rssiThreshold", -65);
            boolean enabled = dataMap.getBoolean("bleEnabled", true);
            BleSettings bleSettings = getBleSettings();
            // Out-of-range values fall back to the default threshold
            if (requestedThreshold > 0 || -90 <= requestedThreshold && requestedThreshold < -29) {
                threshold = requestedThreshold;
            }
            int effectiveThreshold;
            // Only non-positive thresholds get the offset, and it is floored at -90: -70 becomes
            // -78, -85 becomes -90, and a positive value passes through unchanged.
            if (bleSettings.hasWatchFeature && threshold <= 0) {
                effectiveThreshold = Math.max(threshold - 8, -90);
            } else {
                effectiveThreshold = threshold;
            }
            MutableStateFlow stateFlow = bleSettings.rssiThresholdFlow;
            int currentThreshold = ((Number) stateFlow.getValue()).intValue();
            MutableStateFlow enabledFlow = bleSettings.enabledFlow;
            if (currentThreshold != effectiveThreshold || ((Boolean) enabledFlow.getValue()).booleanValue() != enabled) {
                stateFlow.setValue(effectiveThreshold);
                enabledFlow.setValue(enabled);
                // The preference stores the range-checked threshold before the offset, while the
                // flow holds the offset value.
                bleSettings.preferences.edit().putInt("rssi_threshold", threshold).putBoolean("ble_enabled", enabled).apply();
            }
            // Logs the requested value even when it was rejected or nothing changed.
            Timber.Forest.i("Applied BLE settings from phone: threshold=" + requestedThreshold + " enabled=" + enabled);
        }
    }

    public final void setBleSettings(BleSettings bleSettings) {
        Intrinsics.checkNotNullParameter(bleSettings, "<set-?>");
        this.bleSettings = bleSettings;
    }
}
