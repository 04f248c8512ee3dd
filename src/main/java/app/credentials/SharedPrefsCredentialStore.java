/*
 * Gives the SharedPreferences that a credential store reads from.
 */
package app.credentials;

import android.content.SharedPreferences;

/**
 * A store backed by SharedPreferences; the unlock reads binding_id, seed_hex and hotp_counter.
 */
public interface SharedPrefsCredentialStore {
    SharedPreferences prefs();
}
