/*
 * Receives platform BLE scan callbacks for the owning reader. It filters each result through
 * BleReader.isTargetDevice and posts matches to the reader's main-thread handler as KindRunnable
 * tasks: kind 1 for a batch list, 2 for a failure and 3 for a single result. It keeps no state
 * beyond the owner reference.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;

import runnables.KindRunnable;
import timber.log.Timber;

public final class BatchScanCallback extends ScanCallback {
    public final BleReader owner;

    public BatchScanCallback(BleReader bleReader) {
        this.owner = bleReader;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> list) {
        BleReader bleReader = this.owner;
        // Only matching results are copied, so the posted list never carries other devices.
        ArrayList arrayList = new ArrayList();
        for (ScanResult scanResult : list) {
            BluetoothDevice device = scanResult.getDevice();
            if (BleReader.isTargetDevice(bleReader, device, scanResult)) {
                arrayList.add(scanResult);
            }
        }
        // If every result in the batch is filtered out, nothing is posted, so the main thread
        // never receives an empty list.
        if (!arrayList.isEmpty()) {
            bleReader.mainHandler.post(new KindRunnable(1, arrayList, bleReader));
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        // The failure is logged here on the callback thread; the follow-up is posted to the main
        // handler with this callback attached.
        Timber.Forest.w("Ambient scan failed code=" + errorCode);
        BleReader bleReader = this.owner;
        bleReader.mainHandler.post(new KindRunnable(2, bleReader, this));
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        BleReader bleReader = this.owner;
        if (BleReader.isTargetDevice(bleReader, device, scanResult)) {
            bleReader.mainHandler.post(new KindRunnable(3, bleReader, scanResult));
        }
    }
}
