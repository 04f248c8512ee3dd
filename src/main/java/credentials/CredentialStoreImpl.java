/*
 * Keeps one credential and its watch binding in private SharedPreferences, and mirrors the
 * credential in a StateFlow. The constructor rebuilds the credential from the four stored fields,
 * so the flow starts with what was saved before, or with null. save writes the fields and the
 * binding in one commit and only then publishes the credential. bindingId reads preferences on
 * each call, while cardId reads the flow's current value.
 */
package credentials;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.hilt.android.qualifiers.ApplicationContext;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The one credential store, behind every name the app uses for it.
 */
public final class CredentialStoreImpl implements CredentialStore {
    public final SharedPreferences preferences;
    /**
     * The only writable flow; every caller outside sees the same value through credentialState, a
     * read-only view.
     */
    public final MutableStateFlow<Credential> credentialFlow;
    public final StateFlow<Credential> credentialState;

    public CredentialStoreImpl(@ApplicationContext Context context) {
        this.preferences = context.getSharedPreferences("wave_passport_credentials", Context.MODE_PRIVATE);
        String firstName = this.preferences.getString("first_name", null);
        String lastName = this.preferences.getString("last_name", null);
        String userNumber = this.preferences.getString("user_number", null);
        String siteNumber = this.preferences.getString("site_number", null);
        // Saved together, so one key present means all four are.
        Credential stored = firstName == null ? null : new Credential(firstName, lastName, userNumber, siteNumber);
        this.credentialFlow = StateFlowKt.MutableStateFlow(stored);
        this.credentialState = FlowKt.asStateFlow(this.credentialFlow);
    }

    @Override
    public SharedPreferences prefs() {
        return this.preferences;
    }

    @Override
    public StateFlow<Credential> getCredentialState() {
        return this.credentialState;
    }

    @Override
    public String bindingId() {
        // Read from preferences on every call, not cached, so a save that removes the binding
        // shows at once.
        return this.preferences.getString("binding_id", null);
    }

    @Override
    public String cardId() {
        Credential credential = this.credentialFlow.getValue();
        // Comes from the in-memory credential, so it is null until one is stored; the test
        // credential gives 4711.
        return credential == null ? null : credential.userNumber;
    }

    @Override
    public void save(Credential credential, String bindingId, String seedHex) {
        SharedPreferences.Editor editor = this.preferences.edit()
                .putString("first_name", credential.firstName)
                .putString("last_name", credential.lastName)
                .putString("user_number", credential.userNumber)
                .putString("site_number", credential.siteNumber);
        // The id and its seed are written or removed as a pair, so a save without a binding never
        // keeps an earlier seed.
        if (bindingId != null) {
            editor.putString("binding_id", bindingId).putString("seed_hex", seedHex);
        } else {
            editor.remove("binding_id").remove("seed_hex");
        }
        // commit writes synchronously before the flow changes, so anything reacting to the new
        // credential already finds its binding in preferences.
        editor.commit();
        this.credentialFlow.setValue(credential);
    }
}
