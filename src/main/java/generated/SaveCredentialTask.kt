/*
 * Receives the credential and an optional (id, seed) pair. Storing comes first, so the
 * device-model report goes out only after the binding is committed.
 */
package generated

import com.norrerex.wavepassport.wear.sync.CredentialListenerService
import credentials.Credential
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Stores a credential from the phone with its binding (id, seed) or none; with a binding, the
 * watch then reports its device model for it.
 */
class SaveCredentialTask(
    private val binding: Pair<*, *>?,
    private val service: CredentialListenerService,
    private val credential: Credential,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null pair gives a null id and seed, and save then removes any earlier binding; a first
        // element that is not a String fails the cast.
        val bindingId = binding?.first as String?
        service.getRepo().save(credential, bindingId, binding?.second as String?)
        // Logs only whether a binding came, never the id or the seed.
        Timber.i("Credential saved (binding=${bindingId != null})")
        if (bindingId != null) {
            service.getWearSync().sendDeviceModel(bindingId)
        }
    }
}
