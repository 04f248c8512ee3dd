/*
 * Buckets an RSSI reading into 15 dB bands around the threshold. With a threshold of -65, -50 and
 * above is Immediate, -65 to -51 is Near, -80 to -66 is Far, and below -80 is OutOfRange.
 */
package app.ble;

public final class ProximityClassifier {
    public static ProximityLevel classify(Integer rssi, int threshold) {
        if (rssi.intValue() >= threshold + 15) {
            return ProximityLevel.Immediate;
        }
        if (rssi.intValue() >= threshold) {
            return ProximityLevel.Near;
        }
        if (rssi.intValue() >= threshold - 15) {
            return ProximityLevel.Far;
        }
        return ProximityLevel.OutOfRange;
    }
}
