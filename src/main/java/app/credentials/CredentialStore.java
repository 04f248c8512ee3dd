package app.credentials;

import app.credential.ReaderCredential;

/**
 * What the tap unlock is handed: the preferences it derives the code from, and the card.
 */
public interface CredentialStore extends SharedPrefsCredentialStore, ReaderCredential {
}
