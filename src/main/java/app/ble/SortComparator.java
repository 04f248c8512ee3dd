package app.ble;

import java.util.Comparator;
import java.util.List;

import common.CommonBase;
import ordering.OrderedEntry;
import tuple.ValuePair;

/**
 * Kinds 0 and 2 sort Readings by smoothed value, strongest first. Kind 1 sorts device-and-samples
 * pairs by median RSSI, strongest first. Any other kind sorts OrderedEntry by order, ascending.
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
                return CommonBase.compareValues(((Reading) right).smoothed, ((Reading) left).smoothed);
            case 1:
                return CommonBase.compareValues(BleScanCallback.medianRssi((List) ((ValuePair) right).second), BleScanCallback.medianRssi((List) ((ValuePair) left).second));
            case 2:
                return CommonBase.compareValues(((Reading) right).smoothed, ((Reading) left).smoothed);
            default:
                return CommonBase.compareValues(((OrderedEntry) left).order, ((OrderedEntry) right).order);
        }
    }
}
