/*
 * A named state; MainContent shows every instance as state_searching, whatever its name.
 */
package app.ble;

public final class ScanningState implements ScanState {
    public final String name;

    public ScanningState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
