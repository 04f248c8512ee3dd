/*
 * Reacts to a discovered reader device. It records the device and the time it was seen on the
 * owning BleReader, then launches a ConnectCoroutine in the owner's scope with the stored
 * credential, code and relay. ScanStarvedTask also calls it with a cached device as a fallback.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import app.credential.ReaderCredential;
import app.drarono.RelayUnlockContinuation;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DeviceFoundHandler implements Function1<Object, Object> {
    public final String code;
    public final RelayUnlockContinuation relay;
    public final BleReader owner;
    public final ReaderCredential credential;

    public DeviceFoundHandler(BleReader owner, ReaderCredential credential, String code, RelayUnlockContinuation relay) {
        this.owner = owner;
        this.credential = credential;
        this.code = code;
        this.relay = relay;
    }

    @Override
    public final Object invoke(Object o) {
        BluetoothDevice device = (BluetoothDevice) o;
        BleReader owner = this.owner;
        owner.nearestDevice = device;
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so this value can be
        // compared with later elapsedRealtime readings.
        owner.nearestSeenTime = SystemClock.elapsedRealtime();
        BuildersKt.launch(owner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectCoroutine(owner, device, this.credential, this.code, this.relay, null));
        return Unit.INSTANCE;
    }
}
