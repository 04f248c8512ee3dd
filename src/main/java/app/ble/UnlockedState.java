/*
 * Immutable scan state holding an optional reason string; equality, hashing and the text form all
 * go by that reason, so equal texts, or two nulls, compare equal.
 */
package app.ble;

import java.util.Objects;

public final class UnlockedState implements ScanState {
    public final String reason;

    public UnlockedState(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnlockedState)) {
            return false;
        }
        UnlockedState unlockedState = (UnlockedState) obj;
        if (!Objects.equals(this.reason, unlockedState.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null reason hashes to 0, which keeps the hash consistent with equals treating two null
        // reasons as equal.
        String str = this.reason;
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    @Override
    public final String toString() {
        return "Unlocked(reason=" + this.reason + ")";
    }
}
