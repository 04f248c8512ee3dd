/*
 * Bands for the nearest reader's smoothed RSSI; OutOfRange is where the tracker and the screen
 * start.
 */
package app.ble;

public enum ProximityLevel {
    Immediate,
    Near,
    Far,
    OutOfRange
}
