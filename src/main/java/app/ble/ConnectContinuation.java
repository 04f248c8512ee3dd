package app.ble;

import android.bluetooth.BluetoothDevice;

import app.credential.ReaderCredential;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ConnectContinuation extends ContinuationImpl {
    public BleReader owner;
    public BluetoothDevice device;
    public ReaderCredential connectResult;
    public String readerName;
    public Function2<Object, Object, Object> verdictCallback;
    public ReaderGattManager manager;
    public int stateBits;
    public int resultCode;
    public Object resultValue;
    public int labelBits;
    public final BleReader owner2;

    public ConnectContinuation(BleReader owner2, ContinuationImpl completion) {
        super(completion);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // The sign bit marks a resume, so connectAndWrite reuses this object and takes its state
        // from these fields rather than from the null arguments passed below.
        this.labelBits |= Integer.MIN_VALUE;
        return BleReader.connectAndWrite(owner2, null, null, null, null, this);
    }
}
