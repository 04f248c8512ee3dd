package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectionPriorityRequest;
import no.nordicsemi.android.ble.WriteRequest;

import timber.log.Timber;

/** Per-connection GATT manager for a reader. */
public final class ReaderGattManager extends BleManager {

    public ReaderGattManager(Context context) {
        super(context);
    }

    /** Main-looper handler for delayed tasks. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * VERBOSE lets every library message through to log().
     */
    @Override public final int getMinLogPriority() { return Log.VERBOSE; }

    @Override
    public final void log(int priority, String message) {
        // Tag every planted tree, then log through all of them.
        Timber.Forest forest = Timber.Forest;
        // A Timber tag applies only to the next log call, so it is set again before each message.
        forest.tag("ReaderLinkBLE");
        forest.log(priority, message);
    }

    public BluetoothGattCharacteristic cmdCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic dataCharacteristic;

    /** Reader name received before the verdict arrives. */
    public String readerName;

    /** Called with (granted, message) when the 0x34 or 0x35 notification arrives. */
    public VerdictHandler onVerdict;

    /** Called when the 0x38 notification arrives. */
    public DisconnectDelayAction onRelease;

    @Override
    public final boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        // Only CMD is required, and it must support write-without-response. NOTIFY and DATA may be
        // missing; initialize() then skips their subscriptions.
        BluetoothGattService service = gatt.getService(ReaderUuids.SERVICE);
        if (service == null) return false;

        cmdCharacteristic = service.getCharacteristic(ReaderUuids.CMD);
        notifyCharacteristic = service.getCharacteristic(ReaderUuids.NOTIFY);
        dataCharacteristic = service.getCharacteristic(ReaderUuids.DATA);

        BluetoothGattCharacteristic cmd = cmdCharacteristic;
        boolean canWrite = cmd != null && (cmd.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
        return cmdCharacteristic != null && canWrite;
    }

    @Override
    public final void initialize() {
        // Requesting the CONNECTION_PRIORITY_HIGH connection priority makes sure
        // that the connection interval will be lowest.
        requestConnectionPriority(ConnectionPriorityRequest.CONNECTION_PRIORITY_HIGH).enqueue();
        // A larger MTU enables to send more bytes in a single packet.
        requestMtu(185).enqueue();

        // Subscribe to the data characteristic — reader name arrives here.
        BluetoothGattCharacteristic dataChar = dataCharacteristic;
        // This is enqueued before the verdict subscription so the name can reach readerName first.
        // A 0x35 that arrives with no stored name is not reported as a denial.
        if (dataChar != null) {
            ManagerDataCallback managerDataCallback = new ManagerDataCallback(this, 0);
            setNotificationCallback(dataChar).with(managerDataCallback);
            enableNotifications(dataChar).enqueue();
        }

        // Subscribe to the BLE-DIRECT verdict (0x34 GRANT / 0x35 DENY).
        BluetoothGattCharacteristic verdictCharacteristic = notifyCharacteristic;
        if (verdictCharacteristic != null) {
            ManagerDataCallback managerDataCallback2 = new ManagerDataCallback(this, 1);
            setNotificationCallback(verdictCharacteristic).with(managerDataCallback2);
            enableNotifications(verdictCharacteristic).enqueue();
        }
    }

    /** Writes data to CMD without response; the caller enqueues it. */
    public final WriteRequest writeCommand(byte[] data) {
        return writeCharacteristic(cmdCharacteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * Clearing readerName stops a name from this connection being attached to a verdict on the
     * next one.
     */
    @Override
    public final void onServicesInvalidated() {
        cmdCharacteristic = null;
        notifyCharacteristic = null;
        dataCharacteristic = null;
        readerName = null;
    }
}
