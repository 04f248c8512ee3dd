/*
 * Tracks unlock outcomes and site settings from a Supabase backend. Subscribing to a site first
 * fetches its site_configs row over HTTP and pushes it into BleSettings. It then opens two
 * Realtime channels: one decodes inserts into unlock_events onto a shared flow, and the other
 * applies updates to the site's config row. awaitResult races that flow against HTTP polling of
 * unlock_events and maps the first matching event to an UnlockResult. The channel jobs and
 * subscribedSite are shared by subscribe, refresh and unsubscribe.
 */
package com.norrerex.wavepassport.cloud

import com.norrerex.wavepassport.ble.BleSettings
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.time.OffsetDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Cloud-only result manager: Supabase Realtime + HTTP poll racing.
 *
 * `awaitResult` races `events.first { match }` on a hot `SharedFlow`
 * against HTTP polling of `unlock_events`.
 */
class SupabaseCloudResultManager(
    private val bleSettings: BleSettings
) : CloudResultManager {


    /**
     * Under a SupervisorJob, a failure in one channel coroutine does not cancel the scope or the
     * other channel's coroutine.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var unlockChannelJob: Job? = null
    private var configChannelJob: Job? = null
    private val client: SupabaseClient = SupabaseClientHolder.client
    /**
     * Null before subscribe and after unsubscribe; refresh does nothing while it is null.
     */
    private var subscribedSite: String? = null
    
    /**
     * There is no replay, so a collector sees only events emitted after it starts. An insert that
     * lands before awaitResult begins collecting can only be found by polling.
     */
    private val _events = MutableSharedFlow<UnlockEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<UnlockEvent> = _events.asSharedFlow()

    /**
     * Lets Realtime records carry columns that the serializable classes do not declare.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    override suspend fun awaitResult(
        cardId: String,
        bindingId: String?,
        timeoutMs: Long,
        attemptAtMs: Long?
    ): UnlockResult {
        // Anchors the recency check, preferring the caller's attempt time when it is given.
        val sentAt = attemptAtMs ?: System.currentTimeMillis()
        // A blank binding is treated as absent, so matching falls back to card_id.
        val ownBinding = bindingId?.takeIf { it.isNotBlank() }?.lowercase()

        // On expiry the inner scope is cancelled, which cancels both racers, and event becomes
        // null.
        val event: UnlockEvent? = withTimeoutOrNull(timeoutMs) {
            coroutineScope {
                // Race Realtime against HTTP polling; the first matching event wins.
                val realtime = async {
                    events.first { evt ->
                        matchesDevice(evt, cardId, ownBinding) && eventIsRecent(evt, sentAt)
                    }
                }
                val pollEvent = async { pollForCardId(cardId, ownBinding, sentAt) }
                // Resumes with whichever racer completes first. The realtime side waits
                // indefinitely and the poll loop only returns on a match.
                val result = select<UnlockEvent> {
                    realtime.onAwait { it }
                    pollEvent.onAwait { it }
                }
                // coroutineScope waits for all of its children, so the losing racer must be
                // cancelled. Otherwise the endless poll loop would keep the block from returning.
                realtime.cancel()
                pollEvent.cancel()
                result
            }
        }

        return when {
            event == null -> UnlockResult.Timeout
            event.isGranted() -> UnlockResult.Granted(event)
            event.isDenied() -> UnlockResult.Denied(event)
            else -> UnlockResult.Error("Unknown result: ${event.result}")
        }
    }

    /**
     * Any failure yields an empty list, so callers cannot tell an error from a card with no
     * history.
     */
    override suspend fun fetchHistory(cardId: String, limit: Int): List<UnlockEvent> {
        return try {
            client.from("unlock_events")
                .select {
                    filter { eq("card_id", cardId) }
                    order("created_at", Order.DESCENDING)
                    limit(limit.toLong())
                }
                .decodeList<UnlockEvent>()
        } catch (e: Throwable) {
            Timber.w(e, "fetchHistory failed")
            emptyList()
        }
    }

    /** Match an event to this device: by `binding_id` when both sides have one,
     *  otherwise by `card_id`. */
    private fun matchesDevice(evt: UnlockEvent, cardId: String, ownBinding: String?): Boolean {
        val serverBinding = evt.binding_id?.takeIf { it.isNotBlank() }
        // Example: server binding "ABC" and own binding "abc" match whatever card_id says. If the
        // server row has no binding, card_id equality decides even when own binding is set.
        return if (serverBinding != null && ownBinding != null) {
            serverBinding.equals(ownBinding, ignoreCase = true)
        } else {
            evt.card_id == cardId
        }
    }

    private fun eventIsRecent(evt: UnlockEvent, sentAtMs: Long): Boolean {
        val evtMs = parseIsoToEpochMs(evt.created_at)
        // An unparseable created_at counts as recent, so format problems never block a match.
        if (evtMs == null) return true
        // Allows 2000 ms of slack. For example, with sentAtMs 10_000, an event at 8_000 passes and
        // one at 7_999 is rejected.
        return evtMs >= sentAtMs - 2000
    }

    private fun parseIsoToEpochMs(iso: String): Long? {
        return runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()
    }

    private suspend fun pollForCardId(
        cardId: String,
        ownBinding: String?,
        sentAtMs: Long
    ): UnlockEvent {
        // With a binding, some of the newest rows for this card may carry other bindings, so five
        // are scanned. Without one, only the newest row is checked.
        val pollLimit = if (ownBinding != null) 5L else 1L
        while (true) {
            try {
                val rows = client.from("unlock_events")
                    .select {
                        filter { eq("card_id", cardId) }
                        order("created_at", Order.DESCENDING)
                        limit(pollLimit)
                    }
                    .decodeList<UnlockEvent>()
                val match = rows.firstOrNull { evt ->
                    matchesDevice(evt, cardId, ownBinding) && eventIsRecent(evt, sentAtMs)
                }
                if (match != null) return match
            } catch (e: Throwable) {
                // Errors are logged and polling continues, so a transient HTTP failure only delays
                // the next try.
                Timber.w(e, "Cloud poll failed")
            }
            // Repeats every 500 ms until a match or cancellation by the race or timeout.
            delay(500L)
        }
    }

    override suspend fun refresh() {
        val site = subscribedSite ?: return
        Timber.i("CloudResultManager refreshing for $site")
        fetchConfig(site)
    }

    override suspend fun subscribe(siteNumber: String) {
        // Returns early for the current site, so reopening a channel that failed needs unsubscribe
        // first.
        if (subscribedSite == siteNumber) return
        // Set before the fetch, so refresh can retry the config even if this fetch fails.
        subscribedSite = siteNumber
        
        fetchConfig(siteNumber)
        // A previous site's channel jobs are cancelled before this site's replace them.
        unlockChannelJob?.cancel()
        configChannelJob?.cancel()
        subscribeUnlockEvents(siteNumber)
        subscribeSiteConfig(siteNumber)
    }

    private suspend fun fetchConfig(siteNumber: String) {
        runCatching {
            val rows = client.from("site_configs")
                .select { filter { eq("site_number", siteNumber) } }
                .decodeList<SiteConfig>()
            rows.firstOrNull()
        }.onSuccess { cfg ->
            if (cfg != null) {
                Timber.i("Fetched site_configs for $siteNumber: rssi=${cfg.rssi_threshold}")
                applyConfig(cfg)
            } else {
                Timber.i("No site_configs row for $siteNumber")
            }
        }.onFailure { e ->
            Timber.w(e, "fetchConfig failed")
        }
    }

    private fun subscribeSiteConfig(siteNumber: String) {
        // Channel names are per site, so each site gets its own Realtime channel.
        val channel = client.realtime.channel("site_configs_$siteNumber")
        val flow = channel.postgresChangeFlow<PostgresAction.Update>(schema = "public") {
            table = "site_configs"
            // The server-side filter limits delivery to this site's row. Only updates are
            // observed, so a newly inserted row is picked up only by fetchConfig.
            filter("site_number", FilterOperator.EQ, siteNumber)
        }
        configChannelJob = scope.launch {
            try {
                // Collection starts only after the join completes. A join failure is logged and
                // the job ends without retrying.
                channel.subscribe(blockUntilSubscribed = true)
                Timber.i("Subscribed to site_configs_$siteNumber")
                flow.collect { action ->
                    try {
                        // A row that fails to decode is logged and skipped, and collection keeps
                        // going.
                        val cfg = json.decodeFromJsonElement(SiteConfig.serializer(), action.record)
                        applyConfig(cfg)
                    } catch (e: Throwable) {
                        Timber.w(e, "Failed to decode site_configs row")
                    }
                }
            } catch (e: Throwable) {
                Timber.w(e, "site_configs subscribe failed")
            }
        }
    }

    private fun subscribeUnlockEvents(siteNumber: String) {
        val channel = client.realtime.channel("unlock_events_$siteNumber")
        // There is no row filter, so every insert into unlock_events arrives here. Device matching
        // happens later in awaitResult.
        val flow = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "unlock_events"
        }
        unlockChannelJob = scope.launch {
            try {
                channel.subscribe(blockUntilSubscribed = true)
                Timber.i("Subscribed to unlock_events_$siteNumber")
                flow.collect { action ->
                    try {
                        val evt = json.decodeFromJsonElement(UnlockEvent.serializer(), action.record)
                        Timber.d("unlock_events INSERT: card=${evt.card_id} result=${evt.result}")
                        // emit suspends this collector once 16 events are buffered for slow
                        // subscribers.
                        _events.emit(evt)
                    } catch (e: Throwable) {
                        Timber.w(e, "Failed to decode unlock_events row")
                    }
                }
            } catch (e: Throwable) {
                Timber.w(e, "unlock_events subscribe failed")
            }
        }
    }

    override suspend fun unsubscribe() {
        unlockChannelJob?.cancel()
        unlockChannelJob = null
        configChannelJob?.cancel()
        configChannelJob = null
        // Disconnect errors are ignored.
        runCatching { client.realtime.disconnect() }
        // Cleared so that a later subscribe to the same site is not skipped.
        subscribedSite = null
    }

    private fun applyConfig(cfg: SiteConfig) {
        val enabled = cfg.effectiveBleEnabled
        Timber.i("Applying site_config: rssi=${cfg.rssi_threshold} ble_enabled=$enabled")
        // Pushes the threshold and enabled flag into BleSettings. This path serves the HTTP fetch
        // and the Realtime updates alike.
        bleSettings.updateSettings(cfg.rssi_threshold, enabled)
    }
}
