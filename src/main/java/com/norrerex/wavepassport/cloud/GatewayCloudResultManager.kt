package com.norrerex.wavepassport.cloud

import com.norrerex.wavepassport.ble.BleSettings
import com.norrerex.wavepassport.credentials.CredentialsRepository
import com.norrerex.wavepassport.credentials.DeviceIdentity
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber
import java.time.OffsetDateTime

/**
 * [CloudResultManager] implemented on the Wave gateway backend ([WaveGatewayClient]),
 * polling the gateway's event feed for unlock results.
 *
 * Granted/Denied come from the unlock event's `result`, Timeout when no event arrives
 * within the window. Site config (RSSI threshold / BLE enabled flag) is refreshed on
 * subscribe/refresh.
 */
class GatewayCloudResultManager(
    private val bleSettings: BleSettings,
    private val credentials: CredentialsRepository,
    private val deviceIdentity: DeviceIdentity,
) : CloudResultManager {

    private var gateway: WaveGatewayClient? = null
    private var subscribedSite: String? = null
    private var gatewaySite: String? = null
    private var gatewayBid: String? = null

    /**
     * Returns the gateway client for [site], reusing the current one while the site and the
     * binding id are unchanged. The credential signature is handed to the client as a
     * callback into [CredentialsRepository] rather than as a fixed value.
     */
    private fun ensureGateway(site: String): WaveGatewayClient {
        val key = credentials.getCredentialKey().value
        val serverUrl = key?.serverUrl ?: ""
        val bid = credentials.getDeviceId() ?: ""
        val existing = gateway
        // Only the site and the binding id decide reuse, so a changed device id forces a new
        // client.
        if (existing != null && gatewaySite == site && gatewayBid == bid) return existing
        val client = WaveGatewayClient(
            baseUrl = serverUrl,
            siteNumber = site,
            identity = deviceIdentity,
            bindingId = bid,
            credentialSecret = { credentials.computeSignature() },
        )
        gateway = client
        gatewaySite = site
        gatewayBid = bid
        return client
    }

    private fun eventIsRecent(event: UnlockEvent, sentAtMs: Long): Boolean {
        // A missing or unparseable created_at counts as recent, so such events can still match.
        val createdMs = parseIsoToEpochMs(event.created_at) ?: return true
        // Events stamped up to 2,000 ms before the send time still count: with sentAtMs 10,000,
        // anything created at 8,000 or later matches.
        return createdMs >= sentAtMs - 2_000
    }

    private suspend fun fetchConfig(siteNumber: String) {
        val gw = ensureGateway(siteNumber)
        // A null config leaves the current BLE settings unchanged.
        val cfg = gw.siteConfig() ?: return
        Timber.i("Applying site config: rssi=${cfg.rssiThreshold} ble=${cfg.bleEnabled}")
        bleSettings.updateSettings(
            rssiThreshold = cfg.rssiThreshold,
            bleEnabledThisSite = cfg.bleEnabled,
        )
    }

    // Prefers the event's binding_id when both sides have one; otherwise falls back to card_id.
    private fun matchesDevice(event: UnlockEvent, cardId: String?, ownBinding: String?): Boolean {
        val bindingId = event.binding_id?.takeIf { it.isNotBlank() }
        return if (bindingId != null && ownBinding != null) {
            // The case-insensitive compare makes the event's case irrelevant.
            bindingId.equals(ownBinding, ignoreCase = true)
        } else {
            // With no usable binding on either side, a null cardId matches events whose card_id is
            // also null.
            event.card_id == cardId
        }
    }

    override suspend fun awaitResult(
        cardId: String?,
        bindingId: String?,
        timeoutMs: Long,
        attemptAtMs: Long?,
    ): UnlockResult {
        // Post-send baseline so stale events from before this attempt are never
        // mistaken for its outcome.  When the caller passes the send time
        // explicitly, that same instant is used as the baseline.
        val sentAtMs = attemptAtMs ?: System.currentTimeMillis()
        // Several devices may show up in the same event feed, so the event's
        // binding_id is matched against our own bindingId; cardId stays as a
        // weaker fallback for events without a binding_id.
        val ownBinding = bindingId?.takeIf { it.isNotBlank() }?.lowercase()
        // Before any subscribe, the client is built with an empty site.
        val gw = ensureGateway(subscribedSite ?: "")
        // Fetch more recent rows when matching by binding id.
        val fetchLimit = if (ownBinding != null) 5 else 1
        // On expiry the polling loop is cancelled and null becomes Timeout. At 500 ms between
        // polls, a 5,000 ms window gives about ten polls, fewer if requests are slow.
        val event: UnlockEvent? = withTimeoutOrNull(timeoutMs) {
            var found: UnlockEvent? = null
            while (found == null) {
                val recent = gw.events(limit = fetchLimit)
                // The first match in the order the feed returns wins.
                found = recent.firstOrNull { ev ->
                    matchesDevice(ev, cardId, ownBinding) && eventIsRecent(ev, sentAtMs)
                }
                if (found == null) delay(500)
            }
            found
        }
        return when {
            event == null -> UnlockResult.Timeout
            event.isGranted -> UnlockResult.Granted(event)
            event.isDenied -> UnlockResult.Denied(event)
            else -> UnlockResult.Error("Unknown result: ${event.result}")
        }
    }

    override suspend fun fetchHistory(cardId: String, limit: Int): List<UnlockEvent> {
        // cardId is unused.
        val site = subscribedSite ?: credentials.getCredentialKey().value?.site.orEmpty()
        return ensureGateway(site).events(limit)
    }

    override suspend fun refresh() {
        // Before the first subscribe, or after unsubscribe, this does nothing.
        val site = subscribedSite ?: return
        fetchConfig(site)
    }

    /**
     * Registers this device's key with the gateway unless the
     * `registered_<bindingId>` flag is already set in DeviceIdentity's
     * SharedPreferences or attestation isn't supported.
     * Failure is intentionally swallowed.
     */
    override suspend fun registerDeviceKeyIfNeeded() {
        val key = credentials.getCredentialKey().value ?: return
        val site = key.site?.takeIf { it.isNotEmpty() } ?: return
        val bindingId = credentials.getDeviceId()?.takeIf { it.isNotEmpty() } ?: return
        // Idempotency check before registering.
        val registered = deviceIdentity.preferences.value
            .getBoolean("registered_${bindingId.lowercase()}", false)
        if (registered) return
        if (!deviceIdentity.isAttestationSupported()) return
        // Any exception from building the client or registering is discarded.
        runCatching {
            ensureGateway(site).registerKey()
        }
    }

    override suspend fun subscribe(siteNumber: String) {
        // Ensure this install's key is registered before we start
        // awaiting unlock events. No-op on subsequent calls.
        registerDeviceKeyIfNeeded()
        // Config is fetched on the first subscribe to a site, and again whenever the client
        // would be rebuilt.
        if (subscribedSite != siteNumber || gateway == null ||
            gatewayBid != (credentials.getDeviceId() ?: "")) {
            ensureGateway(siteNumber)
            subscribedSite = siteNumber
            fetchConfig(siteNumber)
        }
    }

    override suspend fun unsubscribe() {
        // gatewayBid is kept, but with gateway null the next ensureGateway builds a new client.
        gateway = null
        subscribedSite = null
    }
}

/**
 * Null or malformed input yields null instead of throwing.
 */
private fun parseIsoToEpochMs(iso: String?): Long? =
    runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()
