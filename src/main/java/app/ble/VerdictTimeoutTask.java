/*
 * Timed actions posted on the main handler for a BleReader, selected by kind. Kind 0 finishes a
 * reasonless denial. Kind 1 watches the ambient scan: it restarts a scan that is not running,
 * clears proximity state when samples stop arriving, and otherwise calls rescheduleScanTimeout.
 * Kind 2 moves a connection with no direct verdict to RelayPending and starts a watchdog
 * coroutine. Any other kind calls restartScanIfIdle.
 */
package app.ble;

import android.os.SystemClock;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import timber.log.Timber;

public final class VerdictTimeoutTask implements Runnable {
    public final int kind;
    public final BleReader owner;

    public VerdictTimeoutTask(BleReader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.updateState(new AccessDeniedState(null));
                return;
            case 1:
                BleReader bleReader = this.owner;
                // Kind 1 does nothing once scanning is no longer requested.
                if (bleReader.scanRequested) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (bleReader.scanCallback == null) {
                        // Restarts are limited to one per 20000 ms from lastRefreshTime, a limit
                        // shared with the rebuild below. For example, with lastRefreshTime at
                        // 100000 and now at 115000, the restart is skipped and only the timeout is
                        // rescheduled.
                        if (elapsedRealtime - bleReader.lastRefreshTime >= 20000) {
                            bleReader.lastRefreshTime = elapsedRealtime;
                            Timber.Forest.w("Ambient desired but not scanning — restarting");
                            bleReader.startScan();
                            return;
                        }
                        bleReader.rescheduleScanTimeout();
                        return;
                    }
                    // No samples for 4 s: the reader is treated as out of range.
                    long lastSeen = elapsedRealtime - bleReader.lastScanTime;
                    if (lastSeen >= 4000) {
                        // Every proximity view is reset: the gate value, the published level, both
                        // per-address maps, and the tracker's level and confirmed flag.
                        bleReader.rssiGateState.setValue(null);
                        ProximityLevel outOfRange = ProximityLevel.OutOfRange;
                        bleReader.proximityState.setValue(outOfRange);
                        bleReader.sampleByAddress.clear();
                        bleReader.devicesByAddress.clear();
                        ProximityTracker proximityTracker = bleReader.proximityTracker;
                        proximityTracker.level = outOfRange;
                        proximityTracker.confirmed = false;
                        // The scan is rebuilt only when the 20000 ms limit allows it. Otherwise
                        // the cleared state stands and the timeout is rescheduled.
                        if (bleReader.scanRequested && elapsedRealtime - bleReader.lastRefreshTime >= 20000) {
                            bleReader.lastRefreshTime = elapsedRealtime;
                            Timber.Forest.w("Ambient samples starved for " + lastSeen + "ms — rebuilding scan");
                            BleReader.stopScan(bleReader, 2);
                            bleReader.startScan();
                            return;
                        }
                    }
                    bleReader.rescheduleScanTimeout();
                    return;
                }
                return;
            case 2:
                BleReader bleReader2 = this.owner;
                // Nothing happens while the owner's stopping flag is set.
                if (!bleReader2.stopping) {
                    Timber.Forest.i("no BLE-direct verdict in 2500ms -> cloud/phone relay may now resolve");
                    bleReader2.connectionState.setValue(RelayPendingState.INSTANCE);
                    // Any earlier pendingJob is cancelled first, so pendingJob tracks only the
                    // newest WatchdogCoroutine.
                    Job job = bleReader2.pendingJob;
                    if (job != null) {
                        job.cancel(null);
                    }
                    bleReader2.pendingJob = BuildersKt.launch(bleReader2.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WatchdogCoroutine(bleReader2, null));
                    bleReader2.reconnectPending = true;
                    return;
                }
                return;
            default:
                // Kinds other than 0, 1 and 2 end here.
                this.owner.restartScanIfIdle();
                return;
        }
    }
}
