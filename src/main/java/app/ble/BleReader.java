/*
 * Keeps the watch's link to door readers. The ambient low-latency BLE scan feeds onScanResult,
 * which smooths each reader's RSSI, picks the nearest and publishes its RSSI and debounced band as
 * state flows for the screen. A tap runs connectAndWrite through the coroutines in
 * ReaderCoroutines, with awaitRequest turning each GATT request into a suspension. updateState
 * publishes the outcome and schedules DelayedIdleReset, and reaching Idle lets restartScanIfIdle
 * bring back a scan that the tap paused. A one-second watchdog posted on mainHandler watches the
 * ambient scan.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import app.credential.ReaderCredential;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import no.nordicsemi.android.ble.Request;

import timber.log.Timber;

/**
 * The door reader connection: the ambient scan and proximity, the tap's connect and write, and the
 * state the screen shows. All fields are used on the main thread.
 */
public final class BleReader implements ReaderContract {
    public final Context context;
    public final BleSettings settings;
    public final BluetoothManager bluetoothManager;
    /**
     * Carries the watchdog and Idle tasks onto the main looper, and stopScan and
     * rescheduleScanTimeout remove pending watchdog posts through it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Dispatchers.Main runs
     * DelayedIdleReset on the same thread as the other fields.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    /**
     * Starts at Idle and is set by updateState; restartScanIfIdle reads it to decide whether the
     * ambient scan may resume.
     */
    public final MutableStateFlow<ScanState> connectionState = StateFlowKt.MutableStateFlow(IdleState.INSTANCE);
    /** Smoothed RSSI of the nearest ambient reader; null when none is in view. */
    public final MutableStateFlow<Integer> rssiGateState = StateFlowKt.MutableStateFlow(null);
    /**
     * Set only when proximityTracker confirms a new band, so it trails the raw classification by
     * at least one sample.
     */
    public final MutableStateFlow<ProximityLevel> proximityState = StateFlowKt.MutableStateFlow(ProximityLevel.OutOfRange);
    public final ProximityTracker proximityTracker = new ProximityTracker();
    /** The latest reading per reader address. */
    public final HashMap<String, Reading> devicesByAddress = new HashMap<>();
    /** The smoother per reader address. */
    public final HashMap<String, RssiSmoother> sampleByAddress = new HashMap<>();
    /**
     * These three mirror the first entry of the sorted readings and are rewritten on every sample.
     */
    public BluetoothDevice nearestDevice;
    public long nearestSeenTime;
    public Integer nearestRssi;
    /** True once the current attempt has its verdict. */
    public boolean stopping;
    /** True while a relayed attempt waits for the phone's answer. */
    public boolean reconnectPending;
    /**
     * Replaced by each connectAndWrite with that attempt's manager.
     */
    public ReaderGattManager gattConnection;
    /** True while the screen wants the ambient scan. */
    public boolean scanRequested;
    /**
     * Set only after scanner.startScan returned and cleared by stopScan, so non-null means the
     * ambient scan is running.
     */
    public BatchScanCallback scanCallback;
    public long lastRefreshTime;
    /** When the ambient scan started or last gave a sample. */
    public long lastScanTime;
    public Job pendingJob;
    /**
     * One reused instance, so that removeCallbacks(watchdog) finds and cancels the earlier post.
     */
    private final VerdictTimeoutTask watchdog = new VerdictTimeoutTask(this, 1);

    public BleReader(@ApplicationContext Context context, BleSettings settings) {
        this.context = context;
        this.settings = settings;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /** A door reader advertises the reader service. */
    public static boolean isTargetDevice(BleReader reader, BluetoothDevice device, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
        // A null device, a missing scan record or a missing service list rejects the sample;
        // otherwise the SERVICE UUID must be among the advertised ones.
        return device != null && uuids != null && uuids.contains(new ParcelUuid(ReaderUuids.SERVICE));
    }

    /** Every matching sample, ambient or cold: smooths it and updates the nearest reader. */
    public static void onScanResult(BleReader reader, BluetoothDevice device, int rssi) {
        long now = SystemClock.elapsedRealtime();
        String address = device.getAddress();
        // Each address keeps its own smoother across samples, so smoothing is per reader.
        RssiSmoother smoother = reader.sampleByAddress.get(address);
        if (smoother == null) {
            smoother = new RssiSmoother();
            reader.sampleByAddress.put(address, smoother);
        }
        smoother.addSample(rssi, now);
        // A newer sample replaces the reader's stored reading with the smoother's median and
        // rounded smoothed value after this sample.
        reader.devicesByAddress.put(address, new Reading(device, smoother.median, smoother.smoothedRounded, now));
        // Any matching sample counts as the scan being alive for the watchdog.
        reader.lastScanTime = now;
        List<Reading> readings = CollectionsKt.sortedWith(new ArrayList<>(reader.devicesByAddress.values()), new SortComparator(0));
        // get(0) cannot fail because the map holds at least the reading that was just put.
        Reading nearest = readings.get(0);
        reader.nearestDevice = nearest.device;
        reader.nearestSeenTime = nearest.atMs;
        reader.nearestRssi = nearest.smoothed;
        reader.rssiGateState.setValue(nearest.smoothed);
        // The threshold is read on every sample, so a changed setting applies from the next
        // sample.
        int threshold = ((Number) reader.settings.rssiThresholdState.getValue()).intValue();
        ProximityTracker tracker = reader.proximityTracker;
        // Traced from OutOfRange, the bands Near, Far, Far publish Far on the third sample; the
        // first two only move the tracker's candidate.
        if (tracker.update(ProximityClassifier.classify(nearest.smoothed, threshold))) {
            reader.proximityState.setValue(tracker.level);
        }
        // Logs every reader in sorted order at verbose level, each formatted by FunctionMapper(0).
        Timber.Forest.v("readers " + CollectionsKt.joinToString(readings, ", ", "", "", -1, "...", (kotlin.jvm.functions.Function1) new FunctionMapper(0)));
    }

    /** Starts the ambient scan (when Bluetooth is on) and arms its watchdog. */
    @Override
    public final void startScan() {
        // The request is recorded before the Bluetooth checks, so restartScanIfIdle can start the
        // scan later when it cannot start now.
        this.scanRequested = true;
        BluetoothAdapter adapter = this.bluetoothManager.getAdapter();
        // With the adapter missing or off no scan starts, but the watchdog below is still armed.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // A running scan is not started twice; calling startScan again only re-arms the watchdog.
        if (scanner != null && this.scanCallback == null) {
            BatchScanCallback callback = new BatchScanCallback(this);
            // A report delay of 0 delivers each advertisement as it is seen rather than in
            // batches.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0L).build();
            try {
                // With a null filter list every advertisement reaches the callback.
                scanner.startScan(null, scanSettings, callback);
                // The callback and the start time are stored only after startScan returned, so a
                // refused scan leaves scanCallback null and a later startScan tries again.
                this.scanCallback = callback;
                this.lastScanTime = SystemClock.elapsedRealtime();
            } catch (SecurityException e) {
                Timber.Forest.w(e, "ambient scan not allowed");
            }
        }
        rescheduleScanTimeout();
    }

    /**
     * Stops the ambient scan and its watchdog. reason 0: the screen no longer wants it; 1: paused for
     * a tap; 2: rebuilt by the watchdog.
     */
    public static void stopScan(BleReader reader, int reason) {
        // Only reason 0 clears the request; a pause for a tap or a watchdog rebuild keeps it, so
        // the scan can come back.
        if (reason == 0) {
            reader.scanRequested = false;
        }
        // The watchdog is cancelled for every reason, so a rebuild has to arm it again through
        // startScan.
        reader.mainHandler.removeCallbacks(reader.watchdog);
        BatchScanCallback callback = reader.scanCallback;
        // The field is cleared before stopping, so the reader counts as not scanning even when the
        // adapter is gone.
        reader.scanCallback = null;
        BluetoothAdapter adapter = reader.bluetoothManager.getAdapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (callback != null && scanner != null) {
            // Any throwable from stopScan is caught and dropped, so this method does not throw.
            try {
                scanner.stopScan(callback);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    /** The watchdog looks at the ambient scan once a second. */
    public final void rescheduleScanTimeout() {
        // Removing first keeps at most one watchdog post pending, however often this is called.
        this.mainHandler.removeCallbacks(this.watchdog);
        this.mainHandler.postDelayed(this.watchdog, 1000L);
    }

    /** Back at Idle, a wanted ambient scan that a tap paused is started again. */
    public final void restartScanIfIdle() {
        // The screen must still want the scan, the scan must not already be running, and no tap
        // result may be on screen.
        if (this.scanRequested && this.scanCallback == null && this.connectionState.getValue() instanceof IdleState) {
            startScan();
        }
    }

    /**
     * Shows a verdict, a relay result or Idle. It ends any relay wait; a verdict goes back to Idle
     * after a pause, and Idle lets the ambient scan resume.
     */
    @Override
    public final void updateState(ScanState state) {
        Job job = this.pendingJob;
        // Any pending job is cancelled first, whatever the new state is.
        if (job != null) {
            job.cancel(null);
            this.pendingJob = null;
        }
        // With reconnectPending false, a WatchdogCoroutine that wakes later finds no wait and does
        // not show Timeout.
        this.reconnectPending = false;
        this.connectionState.setValue(state);
        if (state instanceof IdleState) {
            // Idle is handled by a task posted to the main handler, so it runs after the new value
            // has been published.
            this.mainHandler.post(new VerdictTimeoutTask(this, 3));
        } else {
            this.stopping = true;
            // Each non-Idle state gets its own DelayedIdleReset; an older reset that wakes after a
            // newer state was shown finds a different value and does nothing.
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DelayedIdleReset(this, null));
        }
    }

    /**
     * Connects to device and writes the code (or the card when there is no code) to CMD; then
     * CredentialWrittenAction holds the link for the verdict. A failed connect or write goes through
     * ReaderFunction kind 0. ConnectContinuation carries the state across the two suspensions.
     */
    public static Object connectAndWrite(BleReader reader, BluetoothDevice device, ReaderCredential credential, String code, Function2<Object, Object, Object> relay, Continuation<Object> completion) {
        ConnectContinuation cont;
        // A resumed call arrives with this method's own continuation, its label carrying the sign
        // bit; the bit is cleared and the saved state reused. Any other completion starts a new
        // ConnectContinuation at label 0.
        if (completion instanceof ConnectContinuation && (((ConnectContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ConnectContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ConnectContinuation(reader, (ContinuationImpl) completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // resultValue is what the last suspension resumed with; case 0 overwrites it before
        // reading.
        Object result = cont.resultValue;
        switch (cont.label) {
            case 0: {
                ReaderGattManager manager = new ReaderGattManager(reader.context);
                // The field is replaced before connecting, so gattConnection refers to this
                // attempt's link from the start.
                reader.gattConnection = manager;
                // Every input the later steps need is saved in cont, because after a suspension
                // the method is re-entered with only cont.
                cont.device = device;
                cont.credential = credential;
                cont.code = code;
                cont.relay = relay;
                cont.manager = manager;
                Timber.Forest.i("connecting to reader " + device.getAddress());
                // The label is set before awaiting, so a resume re-enters at case 1.
                cont.label = 1;
                // The connect skips auto-connect, is retried up to 2 times 200 ms apart and times
                // out after 10000 ms.
                result = awaitRequest(manager.connect(device).useAutoConnect(false).retry(2, 200).timeout(10000L), cont);
                if (result == suspended) {
                    return suspended;
                }
            }
            // falls through: the connect completed at once
            case 1: {
                // A failed connect ends here: ReaderFunction kind 0 gets the error text and the
                // manager, and no write is tried.
                if (result instanceof Result.Failure) {
                    new ReaderFunction(0, cont.reader, cont.manager).invoke("Connection error");
                    return Unit.INSTANCE;
                }
                // The built code wins over the card. With no code and no stored card the payload
                // is null, so an empty string, zero bytes, is written.
                String payload = cont.code != null ? cont.code : cont.credential.cardId();
                cont.label = 2;
                // The payload goes out as UTF-8, so a code of "1234" is written as 4 bytes.
                result = awaitRequest(cont.manager.writeCommand((payload == null ? "" : payload).getBytes(StandardCharsets.UTF_8)), cont);
                if (result == suspended) {
                    return suspended;
                }
            }
            // falls through: the write completed at once
            case 2: {
                if (result instanceof Result.Failure) {
                    new ReaderFunction(0, cont.reader, cont.manager).invoke("Connection error");
                    return Unit.INSTANCE;
                }
                // Reached only when the connect and the write both succeeded, with the manager
                // that holds the open link.
                new CredentialWrittenAction(cont.reader, cont.manager, cont.relay, cont.credential).invoke();
                return Unit.INSTANCE;
            }
            default:
                // Any other label means cont was resumed in a state this method never set.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Enqueues request; cont resumes with Unit when it is done, or with a failure. */
    private static Object awaitRequest(Request request, ConnectContinuation cont) {
        // SafeContinuation lets the request finish before or after getOrThrow. A request done at
        // once hands back its value directly; otherwise getOrThrow returns COROUTINE_SUSPENDED and
        // a callback resumes cont later.
        SafeContinuation<Object> resume = new SafeContinuation<>(IntrinsicsKt.intercepted(cont));
        // done resumes with Unit, and fail resumes with a failure whose message holds the status,
        // so status 8 reads "GATT status 8"; cases 1 and 2 test for it with instanceof.
        request.done(device -> resume.resumeWith(Unit.INSTANCE))
                .fail((device, status) -> resume.resumeWith(ResultKt.createFailure(new IllegalStateException("GATT status " + status))))
                .enqueue();
        return resume.getOrThrow();
    }
}
