/*
 * Decides, on the reader's main handler, which candidate a cold scan should hand on. It keeps only
 * candidates that have samples and ranks them by median RSSI. It then either stops the scan,
 * cancels the pending task, resets the scan timeout and passes the best device to the found
 * handler, or it marks a retry and reposts itself through decideRef after 500 ms. Because
 * ScanResultRunnable shares the candidate map, the map keeps filling between rounds.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.jvm.internal.Ref;
import timber.log.Timber;
import kotlin.Pair;

public final class ColdScanDecision implements Runnable {
    public final HashMap candidatesByAddress;
    public final Ref.BooleanRef retried;
    public final BleReader reader;
    public final Ref.ObjectRef decideRef;
    public final BleScanCallback callback;
    public final Ref.ObjectRef pendingTask;
    public final DeviceFoundHandler deviceFoundHandler;
    public final BluetoothLeScanner scanner;

    public ColdScanDecision(HashMap candidatesByAddress, Ref.BooleanRef retried, BleReader reader, Ref.ObjectRef decideRef, BleScanCallback callback, Ref.ObjectRef pendingTask, DeviceFoundHandler deviceFoundHandler, BluetoothLeScanner scanner) {
        this.candidatesByAddress = candidatesByAddress;
        this.retried = retried;
        this.reader = reader;
        this.decideRef = decideRef;
        this.callback = callback;
        this.pendingTask = pendingTask;
        this.deviceFoundHandler = deviceFoundHandler;
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        Object obj;
        Collection values = this.candidatesByAddress.values();
        ArrayList arrayList = new ArrayList();
        for (Object next : (Iterable) values) {
            // Dropping empty sample lists keeps medianRssi from ever receiving an empty list, both
            // here and in the comparator.
            if (!((Collection) ((Pair) next).getSecond()).isEmpty()) {
                arrayList.add(next);
            }
        }
        // Kind 1 puts the strongest median first.
        List sorted = CollectionsKt.sortedWith(arrayList, new SortComparator(1));
        Pair best = (Pair) CollectionsKt.firstOrNull(sorted);
        // If no candidate has samples, the method returns without stopping the scan or reposting.
        if (best != null) {
            if (1 < sorted.size()) {
                obj = sorted.get(1);
            } else {
                obj = null;
            }
            Pair runnerUp = (Pair) obj;
            Handler handler = this.reader.mainHandler;
            // A clear winner (or a second look already taken) ends the scan; a close race waits one more round
            if (this.retried.element || runnerUp == null || BleScanCallback.medianRssi((List) best.getSecond()) - BleScanCallback.medianRssi((List) runnerUp.getSecond()) >= 6) {
                // Example: medians of -58 and -63 differ by 5, so the first round waits; -58 and
                // -64 differ by 6, which ends it. A stopScan failure is captured and discarded, so
                // selection still goes ahead.
                try {
                    this.scanner.stopScan(this.callback);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                // Removes whatever runnable pendingTask holds from the main handler, if any, so it
                // cannot fire after selection.
                Runnable runnable = (Runnable) this.pendingTask.element;
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                this.reader.rescheduleScanTimeout();
                Object device = best.getFirst();
                int medianRssi = BleScanCallback.medianRssi((List) best.getSecond());
                int size = sorted.size();
                Timber.Forest.i("cold scan selected " + ((BluetoothDevice) device).getAddress() + " median=" + medianRssi + " of " + size + " candidate(s)");
                this.deviceFoundHandler.invoke(device);
                return;
            }
            // With retried set, the next round always decides, so at most two rounds run.
            this.retried.element = true;
            Object decide = this.decideRef.element;
            if (decide == null) {
                // decideRef must already hold this runnable; ScanResultRunnable stores it before
                // the first post.
                throw new IllegalStateException("decide");
            }
            handler.postDelayed((Runnable) decide, 500L);
        }
    }
}
