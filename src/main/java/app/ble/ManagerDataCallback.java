/*
 * Routes the GATT notifications of one ReaderGattManager, with one instance per subscribed
 * characteristic. The name stream stores a trimmed UTF-8 name in readerName. The verdict stream
 * looks only at the first byte: it passes 0x34 and 0x35 to onVerdict together with the stored
 * name, and 0x38 to onRelease. Whenever a verdict is handed on, readerName is cleared, so each
 * name pairs with at most one delivered verdict.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import app.tasks.ManagerTask;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/** Reads the reader's name (kind 0); handles the 0x34/0x35/0x38 notifications (kind 1). */
public final class ManagerDataCallback implements DataReceivedCallback {
    public final int kind;
    public final ReaderGattManager manager;

    public ManagerDataCallback(ReaderGattManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    public final void onDataReceived(BluetoothDevice device, Data data) {
        switch (this.kind) {
            case 0: {
                ReaderGattManager manager2 = this.manager;
                byte[] value = data.getValue();
                String trimmed = value != null ? StringsKt.trim((CharSequence) new String(value, Charsets.UTF_8)).toString() : null;
                // Null, empty or whitespace-only payloads are ignored, so a previously stored name
                // is kept rather than overwritten.
                if (trimmed != null && trimmed.length() != 0) {
                    manager2.readerName = trimmed;
                    return;
                }
                return;
            }
            default: {
                byte[] value2 = data.getValue();
                // A missing or empty payload yields null and falls through every branch, so it is
                // ignored.
                Byte b = (value2 == null || value2.length == 0) ? null : Byte.valueOf(value2[0]);
                ReaderGattManager manager3 = this.manager;
                // 52 is 0x34, a grant. The message passed with it is whatever name arrived
                // earlier, possibly null.
                if (b != null && b.byteValue() == 52) {
                    VerdictHandler verdictHandler = manager3.onVerdict;
                    if (verdictHandler != null) {
                        Boolean bool = Boolean.TRUE;
                        String str = manager3.readerName;
                        manager3.readerName = null;
                        verdictHandler.invoke(bool, str);
                        return;
                    }
                    return;
                } else if (b != null && b.byteValue() == 53) {
                    String str2 = manager3.readerName;
                    manager3.readerName = null;
                    if (str2 != null) {
                        VerdictHandler verdictHandler2 = manager3.onVerdict;
                        if (verdictHandler2 != null) {
                            verdictHandler2.invoke(Boolean.FALSE, str2);
                            return;
                        }
                        return;
                    }
                    // With no name stored, the denial is not passed on from here. Instead,
                    // ManagerTask kind 1 is posted on the main looper for 600 ms later.
                    manager3.mainHandler.postDelayed(new ManagerTask(manager3, 1), 600L);
                    return;
                } else if (b != null && b.byteValue() == 56) {
                    DisconnectDelayAction disconnectDelayAction = manager3.onRelease;
                    if (disconnectDelayAction != null) {
                        disconnectDelayAction.invoke();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
