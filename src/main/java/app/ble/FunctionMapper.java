package app.ble;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * kind 0 formats a Reading as the address form and smoothed value. kind 2 tests for null.
 */
public final class FunctionMapper implements Function1<Object, Object> {
    public final int kind;

    public FunctionMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        if (this.kind == 0) {
            Reading reading = (Reading) obj;
            String address = reading.device.getAddress();
            return StringsKt.takeLast(address, 5) + "=" + reading.smoothed;
        } else if (obj == null) {
            return true;
        } else {
            return false;
        }
    }
}
