package credentials;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The stored credential and its watch binding, as the services and the screen use them.
 */
public interface CredentialRepository {
    /** The stored credential, or null before the phone has sent one. */
    StateFlow<Credential> getCredentialState();

    /** Binding id of the stored credential, or null when it has none. */
    String bindingId();

    /** Stores the credential; a null binding id removes any earlier binding. */
    void save(Credential credential, String bindingId, String seedHex);
}
