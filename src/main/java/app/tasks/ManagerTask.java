/*
 * A Runnable that reports a denial to the manager's verdict handler, passing along the reader
 * message held so far.
 */
package app.tasks;

import app.ble.ReaderGattManager;
import app.ble.VerdictHandler;

/**
 * kind 1 reports the denial of a 0x35 that came before the reader's message, with whatever message
 * arrived in the 600 ms since.
 */
public final class ManagerTask implements Runnable {
    public final int kind;
    public final ReaderGattManager manager;

    public ManagerTask(ReaderGattManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        ReaderGattManager readerGattManager = this.manager;
        // The message is taken and cleared, so it cannot be attached to a later verdict; it is
        // null when none arrived.
        String message = readerGattManager.readerName;
        readerGattManager.readerName = null;
        VerdictHandler verdictHandler = readerGattManager.onVerdict;
        // With no handler set, the denial is dropped.
        if (verdictHandler != null) {
            verdictHandler.invoke(Boolean.FALSE, message);
        }
    }
}
