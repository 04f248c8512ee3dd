/*
 * Parses each watch unlock message into an UnlockAttempt and picks the binding to use, falling
 * back to the phone's credential. It then runs handleUnlockAttempt in a coroutine on the service's
 * own background scope.
 */
package com.norrerex.wavepassport.sync

import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.norrerex.wavepassport.cloud.CloudResultManager

import dagger.hilt.android.AndroidEntryPoint

import java.nio.charset.StandardCharsets

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import timber.log.Timber

import com.norrerex.wavepassport.credentials.CredentialsRepository

/**
 * Receives `/unlock/attempt` messages from the watch. An attempt that carries no
 * watch binding id is bound to the phone's current credential.
 */
@AndroidEntryPoint
class UnlockAttemptListenerService : WearableListenerService() {

    @Inject lateinit var relay: UnlockRelay
    @Inject lateinit var credentials: CredentialsRepository
    @Inject lateinit var cloud: CloudResultManager

    /**
     * The SupervisorJob keeps one failing attempt from cancelling the scope, so later messages are
     * still handled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onMessageReceived(event: MessageEvent) {
        if (event.path != "/unlock/attempt") return

        // Payload: cardId|watchBindingId|capturedAtMs, the last two parts may be empty.
        val parts = event.data
            .toString(StandardCharsets.UTF_8)
            .split('|', limit = 3)
        // With limit 3, any extra '|' stays inside the timestamp part; for example "c1||1700"
        // splits into [c1, "", 1700], which gives a null binding id and capturedAtMs 1700.
        val cardId = parts[0]
        val watchBindingId = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }
        // A timestamp that is not a number becomes null rather than throwing.
        val capturedAtMs = parts.getOrNull(2)?.takeIf { it.isNotEmpty() }?.toLongOrNull()
        val attempt = UnlockAttempt(cardId, watchBindingId, capturedAtMs)

        // The fallback affects only the binding passed on; the UnlockAttempt still records null
        // when the watch sent no binding id.
        val bindingId = watchBindingId ?: credentials.currentBindingId()
        Timber.i("Received watch unlock attempt for card=$cardId binding=$bindingId")
        scope.launch {
            handleUnlockAttempt(cardId, bindingId, attempt)
        }
    }
}
