/*
 * A single comparator class whose behaviour is fixed by the kind chosen at construction;
 * ColdScanDecision uses kind 1.
 */
package app.ble;

import java.util.Comparator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.Pair;

/**
 * Kinds 0 and 2 sort Readings by smoothed value, strongest first. Kind 1 sorts device-and-samples
 * pairs by median RSSI, strongest first.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                // Passing right before left gives descending order: smoothed values of -60 and -70
                // put -60 first.
                return ComparisonsKt.compareValues(((Reading) right).smoothed, ((Reading) left).smoothed);
            case 1:
                // Both medians are recomputed on every comparison, so every pair's sample list
                // must be non-empty.
                return ComparisonsKt.compareValues(BleScanCallback.medianRssi((List) ((Pair) right).getSecond()), BleScanCallback.medianRssi((List) ((Pair) left).getSecond()));
            // Any kind other than 1 behaves like kind 0.
            default:
                return ComparisonsKt.compareValues(((Reading) right).smoothed, ((Reading) left).smoothed);
        }
    }
}
