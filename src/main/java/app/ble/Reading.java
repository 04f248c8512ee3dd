/*
 * Immutable value holding one smoothed RSSI observation for a device: the despiked and smoothed
 * values and the time it was taken in milliseconds. Equality and hashing cover all four fields.
 * Two readings of the same device are unequal if any value or the timestamp differs.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.Intrinsics;

/** Smoother snapshot — the despiked value next to the EMA. */
public final class Reading {
    public final BluetoothDevice device;
    public final int despiked;
    public final int smoothed;
    public final long atMs;

    public Reading(BluetoothDevice device, int despiked, int smoothed, long atMs) {
        this.device = device;
        this.despiked = despiked;
        this.smoothed = smoothed;
        this.atMs = atMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Reading)) {
            return false;
        }
        Reading other = (Reading) o;
        if (!Intrinsics.areEqual(this.device, other.device)) {
            return false;
        }
        if (despiked != other.despiked) {
            return false;
        }
        if (smoothed != other.smoothed) {
            return false;
        }
        return atMs == other.atMs;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with factor 31. device must be non-null here or
        // hashCode throws, while equals accepts null devices through areEqual.
        int result = device.hashCode() * 31;
        result = (result + Integer.hashCode(despiked)) * 31;
        result = (result + Integer.hashCode(smoothed)) * 31;
        return Long.hashCode(atMs) + result;
    }

    @Override
    public final String toString() {
        return "Reading(device=" + device + ", despiked=" + despiked + ", smoothed=" + smoothed + ", atMs=" + atMs + ")";
    }
}
