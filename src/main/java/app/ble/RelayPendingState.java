/*
 * Singleton state while a relayed attempt waits for the phone; shown as state_relay.
 */
package app.ble;

public final class RelayPendingState implements ScanState {
    public static final RelayPendingState INSTANCE = new RelayPendingState();

    @Override
    public String toString() {
        return "RelayPending";
    }
}
