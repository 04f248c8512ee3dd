/*
 * Tears down one ReaderGattManager on the main handler. Each kind enqueues a disconnect, closes
 * the manager, and clears BleReader.gattConnection only while it still refers to this manager.
 * Kind 1 then also returns the reader to Idle. The default kind first logs that the hold expired.
 */
package app.ble;

import kotlin.ResultKt;

import timber.log.Timber;

/**
 * kind 0 runs right after a verdict. kind 1 runs after a 0x38 release and then returns to Idle
 * unless a newer connection is active.
 * Any other kind runs when the 6000 ms GATT hold expires.
 */
public final class DisconnectTask implements Runnable {
    /**
     * Callers use 0 from VerdictHandler, 1 from DisconnectDelayAction and 2 from
     * CredentialWrittenAction.
     */
    public final int kind;
    public final BleReader owner;
    public final ReaderGattManager manager;

    public DisconnectTask(BleReader owner, ReaderGattManager manager, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.manager = manager;
    }

    public final void run() {
        switch (this.kind) {
            case 0: {
                ReaderGattManager readerGattManager = this.manager;
                try {
                    readerGattManager.disconnect().enqueue();
                } catch (Throwable e) {
                    // Failures are wrapped and discarded, so a failing disconnect still lets close
                    // and the gattConnection cleanup run.
                    ResultKt.createFailure(e);
                }
                try {
                    readerGattManager.close();
                } catch (Throwable e2) {
                    ResultKt.createFailure(e2);
                }
                BleReader bleReader = this.owner;
                // The identity check stops a task for an older connection from clearing a newer
                // manager stored in gattConnection since then.
                if (bleReader.gattConnection == readerGattManager) {
                    bleReader.gattConnection = null;
                    return;
                }
                return;
            }
            case 1: {
                ReaderGattManager readerGattManager2 = this.manager;
                try {
                    readerGattManager2.disconnect().enqueue();
                } catch (Throwable e3) {
                    ResultKt.createFailure(e3);
                }
                try {
                    readerGattManager2.close();
                } catch (Throwable e4) {
                    ResultKt.createFailure(e4);
                }
                BleReader bleReader2 = this.owner;
                if (bleReader2.gattConnection == readerGattManager2) {
                    bleReader2.gattConnection = null;
                }
                // Idle is set only when no newer connection has taken gattConnection meanwhile.
                if (bleReader2.gattConnection == null) {
                    bleReader2.updateState(IdleState.INSTANCE);
                }
                return;
            }
            default:
                BleReader bleReader3 = this.owner;
                ReaderGattManager readerGattManager3 = this.manager;
                // This timer is posted unconditionally, so it may fire after a kind 0 or kind 1
                // task has already closed the same manager. The try blocks keep exceptions from
                // these repeat calls inside run.
                Timber.Forest.i("GATT verdict-hold (6000ms) expired -> disconnect (resolved=" + bleReader3.stopping + ")");
                try {
                    readerGattManager3.disconnect().enqueue();
                } catch (Throwable e5) {
                    ResultKt.createFailure(e5);
                }
                try {
                    readerGattManager3.close();
                } catch (Throwable e6) {
                    ResultKt.createFailure(e6);
                }
                if (bleReader3.gattConnection == readerGattManager3) {
                    bleReader3.gattConnection = null;
                    return;
                }
                return;
        }
    }
}
