/*
 * Holds the suspended state of BleReader.connectAndWrite between resumptions. The device,
 * credential, code, relay and manager are kept in fields across each suspension. label records
 * where execution continues, and resultValue holds the value the coroutine is resumed with.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import app.credential.ReaderCredential;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ConnectContinuation extends ContinuationImpl {
    public BluetoothDevice device;
    public ReaderCredential credential;
    public String code;
    public Function2<Object, Object, Object> relay;
    public ReaderGattManager manager;
    public Object resultValue;
    public int label;
    public final BleReader reader;

    public ConnectContinuation(BleReader reader, ContinuationImpl completion) {
        super(completion);
        this.reader = reader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // The sign bit of label marks this call as a resumption of this frame. The arguments are
        // passed as null because the saved values live in this object's fields.
        this.label |= Integer.MIN_VALUE;
        return BleReader.connectAndWrite(reader, null, null, null, null, this);
    }
}
