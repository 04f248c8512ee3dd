/*
 * Runs when a cold scan's time is up. It stops the scanner, and if the reader is still Scanning it
 * either connects to a cached device through the DeviceFoundHandler, or publishes that no reader
 * is nearby and launches NoReaderRecoveryCoroutine. Fields are stored as Object and cast in run.
 * The constructor arguments must therefore be a BleReader, an optional BluetoothDevice, a
 * DeviceFoundHandler, a BluetoothLeScanner and a BleScanCallback.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;


import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.ResultKt;

import timber.log.Timber;

/**
 * Ends a cold scan that found nothing in time.
 */
public final class ScanStarvedTask implements Runnable {
    public final Object device;
    public final Object fallbackHandler;
    public final Object scanCallback;
    public final Object scanner;
    public final Object owner;

    public ScanStarvedTask(Object owner, Object device, Object fallbackHandler, Object scanner, Object scanCallback) {
        this.owner = owner;
        this.device = device;
        this.fallbackHandler = fallbackHandler;
        this.scanner = scanner;
        this.scanCallback = scanCallback;
    }

    public final void run() {
        BluetoothLeScanner bluetoothLeScanner = (BluetoothLeScanner) this.scanner;
        BleScanCallback bleScanCallback = (BleScanCallback) this.scanCallback;
        try {
            bluetoothLeScanner.stopScan(bleScanCallback);
        } catch (Throwable e) {
            // stopScan failures are swallowed so that the state check below still runs.
            ResultKt.createFailure(e);
        }
        BleReader bleReader = (BleReader) this.owner;
        // Only a state still in Scanning is acted on. If the state has moved on meanwhile,
        // stopping the scan is all this task does.
        if (bleReader.connectionState.getValue() instanceof ScanningState) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) this.device;
            // A non-null cached device goes through the same DeviceFoundHandler as a scanned one,
            // so it becomes nearestDevice and a ConnectCoroutine is launched.
            if (bluetoothDevice != null) {
                Timber.Forest.i("cold scan starved; falling back to ambient-cached reader (watch)");
                bleReader.rescheduleScanTimeout();
                ((DeviceFoundHandler) this.fallbackHandler).invoke(bluetoothDevice);
                return;
            }
            Timber.Forest.w("cold scan found no reader and no cached fallback -> No reader nearby");
            // The state is set before recovery is launched, so the error is published even if the
            // coroutine does not run at once.
            bleReader.connectionState.setValue(new ErrorState("No reader nearby"));
            NoReaderRecoveryCoroutine recovery = new NoReaderRecoveryCoroutine(bleReader, null);
            BuildersKt.launch(bleReader.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, recovery);
        }
    }
}
