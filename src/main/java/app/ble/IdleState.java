/*
 * Singleton resting state; BleReader starts in it and returns to it after each pause.
 */
package app.ble;

public final class IdleState implements ScanState {
    public static final IdleState INSTANCE = new IdleState();

    @Override
    public String toString() {
        return "Idle";
    }
}
