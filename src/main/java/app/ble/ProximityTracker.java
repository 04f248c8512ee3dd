/*
 * Holds the latest candidate band and whether it is confirmed; BleReader publishes a band only
 * when update returns true.
 */
package app.ble;

/**
 * Debounces the nearest reader's band: a band is confirmed once two samples in a row agree, so one
 * stray sample does not flip the shown proximity.
 */
public final class ProximityTracker {
    public ProximityLevel level = ProximityLevel.OutOfRange;
    public boolean confirmed;

    /** Returns true when this sample confirms a band that was not confirmed before. */
    public boolean update(ProximityLevel next) {
        // A changed band only becomes the candidate. Far after Near returns false, a second Far
        // returns true and a third Far returns false again.
        if (next != this.level) {
            this.level = next;
            this.confirmed = false;
            return false;
        }
        boolean newlyConfirmed = !this.confirmed;
        this.confirmed = true;
        return newlyConfirmed;
    }
}
