package credentials;

/**
 * The app-wide store: the repository that the services use and the store the unlock reads.
 */
public interface CredentialStore extends CredentialRepository, app.credentials.CredentialStore {
}
