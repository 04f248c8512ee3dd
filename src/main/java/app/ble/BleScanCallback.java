/*
 * Scan callback for a targeted device search. Each matching result is posted to the reader's main
 * handler as a ScanResultRunnable that carries the shared per-address maps, the decision flag, the
 * pending-task reference and the scanner, so that bookkeeping runs on that one thread. A failed
 * scan maps the platform error code to a short user message, publishes it as ErrorState and
 * launches ScanFailedJob in the reader's scope.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Ref;
import timber.log.Timber;

public final class BleScanCallback extends ScanCallback {
    /**
     * Holds a runnable that ColdScanDecision removes from the main handler once a device is
     * chosen.
     */
    public final Ref.ObjectRef pendingTask;
    public final DeviceFoundHandler deviceFoundHandler;
    public final BluetoothLeScanner scanner;
    public final BleReader owner;
    /**
     * Address to RssiSmoother, shared with every ScanResultRunnable of this scan.
     */
    public final HashMap smoothersByAddress;
    /**
     * Address to a Pair of the device and the raw RSSI samples recorded once its smoothed value
     * met the threshold; ColdScanDecision reads the same map.
     */
    public final HashMap candidatesByAddress;
    /**
     * Set by the first candidate to schedule a decision, so later candidates do not start another
     * chain.
     */
    public final Ref.BooleanRef decisionFlag;

    public BleScanCallback(BleReader owner, HashMap smoothersByAddress, HashMap candidatesByAddress, Ref.BooleanRef decisionFlag, Ref.ObjectRef pendingTask, DeviceFoundHandler deviceFoundHandler, BluetoothLeScanner scanner) {
        this.owner = owner;
        this.smoothersByAddress = smoothersByAddress;
        this.candidatesByAddress = candidatesByAddress;
        this.decisionFlag = decisionFlag;
        this.pendingTask = pendingTask;
        this.deviceFoundHandler = deviceFoundHandler;
        this.scanner = scanner;
    }

    /**
     * Sorts a copy in ascending order and takes index (size-1)/2, which is the lower middle for
     * even sizes. For example, [-70,-60,-80,-65] sorts to [-80,-70,-65,-60], and index 1 gives
     * -70. The list must be non-empty, because size 0 gives index 0, which does not exist.
     */
    public static final int medianRssi(List list) {
        return ((Number) CollectionsKt.sorted(list).get((list.size() - 1) / 2)).intValue();
    }

    @Override
    public final void onScanFailed(int errorCode) {
        Timber.Forest.w("BLE scan failed code=" + errorCode);
        BleReader bleReader = this.owner;
        String message;
        // Code 1 gets "Try again", 2 and 5 share the busy text, 4 and 6 have their own messages,
        // and every other code gets the generic error text.
        if (errorCode != 1) {
            message = "Bluetooth busy — wait a moment";
            if (errorCode != 2) {
                if (errorCode != 4) {
                    if (errorCode != 5) {
                        message = errorCode != 6 ? "Bluetooth error — try again" : "Too many tries — wait 30 seconds";
                    }
                } else {
                    message = "Bluetooth scan not supported";
                }
            }
        } else {
            message = "Try again";
        }
        ErrorState errorState = new ErrorState(message);
        bleReader.connectionState.setValue(errorState);
        ScanFailedJob job = new ScanFailedJob(bleReader, null);
        BuildersKt.launch(bleReader.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        BleReader bleReader = this.owner;
        if (!BleReader.isTargetDevice(bleReader, device, scanResult)) {
            return;
        }
        // Only the target filter runs on the callback thread; the maps are touched solely inside
        // the posted runnable.
        bleReader.mainHandler.post(new ScanResultRunnable(bleReader, device, scanResult, this.smoothersByAddress, this.candidatesByAddress, this.decisionFlag, this, this.pendingTask, this.deviceFoundHandler, this.scanner));
    }
}
