/*
 * Carries one scan callback's work to the main handler, where the reader handles it; kind decides
 * how first and second are cast. Batches and single results both end in BleReader.onScanResult
 * with each device and its RSSI, and a failure clears the reader's callback.
 */
package runnables;

import android.bluetooth.le.ScanResult;

import app.ble.BleReader;

import java.util.List;

/**
 * Ambient scan work posted to the main handler: kind 1 a batch of results (first the list, then
 * the reader), kind 2 a scan failure (the reader, then the failed callback), kind 3 one result
 * (the reader, then the result).
 */
public final class KindRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public KindRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                BleReader bleReader = (BleReader) this.second;
                // Raw list: every element must be a ScanResult or the cast throws; an empty batch
                // does nothing.
                for (Object next : (List) this.first) {
                    ScanResult scanResult = (ScanResult) next;
                    BleReader.onScanResult(bleReader, scanResult.getDevice(), scanResult.getRssi());
                }
                return;
            }
            case 2: {
                BleReader bleReader = (BleReader) this.first;
                // Only the failed scan is dropped; the watchdog starts a new one.
                if (bleReader.scanCallback == this.second) {
                    // The check above compares by identity, so a failure that arrives after a
                    // newer callback has started leaves the newer scan in place.
                    bleReader.scanCallback = null;
                }
                return;
            }
            // Any kind other than 1 or 2 is treated as a single result.
            default: {
                ScanResult scanResult = (ScanResult) this.second;
                BleReader.onScanResult((BleReader) this.first, scanResult.getDevice(), scanResult.getRssi());
                return;
            }
        }
    }
}
