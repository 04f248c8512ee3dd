/*
 * Scan state carrying the error message shown to the user; equality, hash and text form go by that
 * message alone.
 */
package app.ble;

import java.util.Objects;

public final class ErrorState implements ScanState {
    public final String reason;

    public ErrorState(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorState)) {
            return false;
        }
        ErrorState errorState = (ErrorState) obj;
        if (!Objects.equals(this.reason, errorState.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Expects a non-null reason, because the hash is taken directly from the string.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Error(reason=" + this.reason + ")";
    }
}
