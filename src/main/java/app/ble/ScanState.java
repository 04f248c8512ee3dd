/*
 * Common type of every shown state; Searching and Scanning are shared ScanningState instances.
 */
package app.ble;

/**
 * What the reader connection shows. Searching is a connect to a known reader, Scanning a cold scan.
 */
public interface ScanState {
    ScanState Searching = new ScanningState("Searching");
    ScanState Scanning = new ScanningState("Scanning");
}
