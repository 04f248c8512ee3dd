/*
 * Handles one targeted scan result on the reader's main handler. It reports the raw RSSI to the
 * reader, feeds it into a per-address RssiSmoother and, once that smoother's median reaches the
 * settings threshold, records the raw value under the device's candidate entry. The first result
 * to become a candidate sets the shared decision flag and schedules a ColdScanDecision 500 ms
 * later. Later results only add samples to the maps that the decision reads.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.Pair;

public final class ScanResultRunnable implements Runnable {
    public final BleReader reader;
    public final BluetoothDevice device;
    public final ScanResult result;
    public final HashMap smoothersByAddress;
    public final HashMap candidatesByAddress;
    public final Ref.BooleanRef decisionFlag;
    public final BleScanCallback callback;
    public final Ref.ObjectRef pendingTask;
    public final DeviceFoundHandler deviceFoundHandler;
    public final BluetoothLeScanner scanner;

    public ScanResultRunnable(BleReader reader, BluetoothDevice device, ScanResult result, HashMap smoothersByAddress, HashMap candidatesByAddress, Ref.BooleanRef decisionFlag, BleScanCallback callback, Ref.ObjectRef pendingTask, DeviceFoundHandler deviceFoundHandler, BluetoothLeScanner scanner) {
        this.reader = reader;
        this.device = device;
        this.result = result;
        this.smoothersByAddress = smoothersByAddress;
        this.candidatesByAddress = candidatesByAddress;
        this.decisionFlag = decisionFlag;
        this.callback = callback;
        this.pendingTask = pendingTask;
        this.deviceFoundHandler = deviceFoundHandler;
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        BluetoothDevice bluetoothDevice = this.device;
        ScanResult scanResult = this.result;
        BleReader bleReader = this.reader;
        BleReader.onScanResult(bleReader, bluetoothDevice, scanResult.getRssi());
        String address = bluetoothDevice.getAddress();
        HashMap smoothers = this.smoothersByAddress;
        // Smoothers are created lazily per address and kept for the whole scan, so earlier samples
        // keep counting toward the median.
        RssiSmoother rssiSmoother = (RssiSmoother) smoothers.get(address);
        if (rssiSmoother == null) {
            rssiSmoother = new RssiSmoother();
            smoothers.put(address, rssiSmoother);
        }
        // Timestamps use elapsedRealtime, a monotonic clock since boot, so wall-clock changes do
        // not shift the sample times.
        rssiSmoother.addSample(scanResult.getRssi(), SystemClock.elapsedRealtime());
        // Only devices whose smoothed signal reaches the configured threshold become candidates
        if (rssiSmoother.median >= ((Number) bleReader.settings.rssiThresholdState.getValue()).intValue()) {
            String candidateAddress = bluetoothDevice.getAddress();
            HashMap candidates = this.candidatesByAddress;
            Pair candidate = (Pair) candidates.get(candidateAddress);
            if (candidate == null) {
                ArrayList samples = new ArrayList<>();
                candidate = new Pair(bluetoothDevice, samples);
                candidates.put(candidateAddress, candidate);
            }
            ((List) candidate.getSecond()).add(Integer.valueOf(scanResult.getRssi()));
            // Nothing here clears the flag, so one set of shared maps starts only one decision
            // chain.
            if (!this.decisionFlag.element) {
                this.decisionFlag.element = true;
                Ref.BooleanRef retried = new Ref.BooleanRef();
                Ref.ObjectRef decideRef = new Ref.ObjectRef();
                ColdScanDecision coldScanDecision = new ColdScanDecision(candidates, retried, bleReader, decideRef, this.callback, this.pendingTask, this.deviceFoundHandler, this.scanner);
                // The decision reposts itself through decideRef, so the reference is filled before
                // the first post for the retry path to find it.
                decideRef.element = coldScanDecision;
                bleReader.mainHandler.postDelayed(coldScanDecision, 500L);
            }
        }
    }
}
