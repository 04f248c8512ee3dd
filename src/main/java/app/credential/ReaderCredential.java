package app.credential;

/**
 * What a connect path sends when no code was built, and what the relay hands to the phone.
 */
public interface ReaderCredential {
    /** The stored credential's card id, or null when none is stored. */
    String cardId();
}
