/*
 * The reader as the view model sees it: it starts the scan and shows a state.
 */
package app.ble;

/**
 * The door reader connection as it is injected; BleReader is the one implementation.
 */
public interface ReaderContract {
    void startScan();

    void updateState(ScanState state);
}
