package com.norrerex.wavepassport.wear.sync;

import app.ble.BleSettings;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import dagger.hilt.android.AndroidEntryPoint;

import h2.i_2;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

import u2.H_2;

@AndroidEntryPoint
public final class BleSettingsListenerService extends Hilt_BleSettingsListenerService {
    public static final int $stable = 8;
    public BleSettings bleSettings;

    public final BleSettings getBleSettings() {
        BleSettings bleSettings = this.bleSettings;
        if (bleSettings != null) {
            return bleSettings;
        }
        i_2.i("bleSettings");
        throw null;
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        i_2.e(events, "events");
        ArrayList arrayList = new ArrayList();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            DataEvent dataEvent = (DataEvent) next;
            // Type 1 is a changed item; deletions and other paths are skipped. Matching items are
            // applied in order, so the last one wins.
            if (dataEvent.getType() == 1 && i_2.a(dataEvent.getDataItem().getUri().getPath(), "/ble-settings")) {
                arrayList.add(next);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            DataMap dataMap = DataMapItem.fromDataItem(((DataEvent) it2.next()).getDataItem()).getDataMap();
            i_2.d(dataMap, "getDataMap(...)");
            int threshold = -65;
            // Missing keys default to a threshold of -65 and enabled true.
            int requestedThreshold = dataMap.getInt("rssiThreshold", -65);
            boolean enabled = dataMap.getBoolean("bleEnabled", true);
            BleSettings bleSettings = getBleSettings();
            bleSettings.getClass();
            // Out-of-range values fall back to the default threshold
            if (requestedThreshold > 0 || -90 <= requestedThreshold && requestedThreshold < -29) {
                threshold = requestedThreshold;
            }
            int effectiveThreshold;
            if (bleSettings.compensateRssi && threshold <= 0) {
                // Compensation lowers the threshold by 8 but never below -90: -70 becomes -78, and
                // -85 becomes -90.
                effectiveThreshold = Math.max(threshold - 8, -90);
            } else {
                effectiveThreshold = threshold;
            }
            H_2 stateFlow = bleSettings.rssiThresholdFlow;
            int currentThreshold = ((Number) stateFlow.getValue()).intValue();
            H_2 enabledFlow = bleSettings.enabledFlow;
            // Flows and preferences are written only when the threshold or the enabled flag
            // actually differs.
            if (currentThreshold != effectiveThreshold || ((Boolean) enabledFlow.getValue()).booleanValue() != enabled) {
                stateFlow.k(null, effectiveThreshold);
                Boolean enabledValue = enabled;
                enabledFlow.getClass();
                enabledFlow.k(null, enabledValue);
                // Preferences keep the uncompensated threshold, while the flow holds the
                // compensated one.
                bleSettings.preferences.edit().putInt("rssi_threshold", threshold).putBoolean("ble_enabled", enabled).apply();
            }
            // Logs the requested value, which can differ from the applied one.
            Timber.a.i("Applied BLE settings from phone: threshold=" + requestedThreshold + " enabled=" + enabled);
        }
    }

    public final void setBleSettings(BleSettings bleSettings) {
        i_2.e(bleSettings, "<set-?>");
        this.bleSettings = bleSettings;
    }
}
