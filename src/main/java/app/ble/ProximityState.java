/*
 * Plain mutable holder for a level, a millisecond timestamp and an active flag, with no logic.
 */
package app.ble;

public final class ProximityState {
    public ProximityLevel level;
    public long lastSeenMillis;
    public boolean active;
}
