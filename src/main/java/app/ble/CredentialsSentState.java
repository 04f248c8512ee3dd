/*
 * Singleton state for a credential written to a reader; MainContent shows it as state_sent.
 */
package app.ble;

public final class CredentialsSentState implements ScanState {
    public static final CredentialsSentState INSTANCE = new CredentialsSentState();

    @Override
    public String toString() {
        return "CredentialsSent";
    }
}
