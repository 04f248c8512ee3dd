/*
 * Singleton state that WatchdogCoroutine shows when the relay wait ends unanswered; shown as
 * state_timeout.
 */
package ble;

import app.ble.ScanState;

/** The phone relay did not answer in time. */
public final class TimeoutState implements ScanState {
    public static final TimeoutState INSTANCE = new TimeoutState();

    @Override
    public String toString() {
        return "Timeout";
    }
}
