package app.ble;

import kotlin.jvm.functions.Function1;

/**
 * kind 0 formats a Reading as the address form and smoothed value. kind 1 ignores its argument.
 * kind 2 tests for null. Other kinds return the element if it is an r2.p_2, else null.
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
            return q2.i_2.R(address) + "=" + reading.smoothed;
        } else if (this.kind == 1) {
            return e.i_2.b.invoke();
        } else if (this.kind != 2) {
            X1.g_2 element = (X1.g_2) obj;
            if (element instanceof r2.p_2) {
                return (r2.p_2) element;
            }
            return null;
        } else if (obj == null) {
            return true;
        } else {
            return false;
        }
    }
}
