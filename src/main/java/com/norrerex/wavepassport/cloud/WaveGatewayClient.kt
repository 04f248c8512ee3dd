/*
 * Fetches a short-lived member session token from an HTTP gateway and uses it for unlock-event and
 * site-config requests. sessionToken caches the token in two volatile fields. When the token is
 * missing or close to expiry, it first tries signing a server challenge with a keystore key, then
 * falls back to a one-time value from memberProof. The signing path works only after registerKey
 * has created an attested key, uploaded its certificate chain and set a per-bid preference flag.
 * All requests go through post, which yields a body only for 2xx responses.
 */
package com.norrerex.wavepassport.cloud

import android.util.Base64
import com.norrerex.wavepassport.credentials.DeviceIdentity
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * An empty bid or a null identity turns off both key paths, leaving memberProof as the only way to
 * get a token.
 */
class WaveGatewayClient(
    private val cardId: String,
    private val siteNumber: String,
    private val base: String = "https://app.gateway.example/api",
    private val identity: DeviceIdentity? = null,
    private val bid: String = "",
    private val memberProof: () -> String?,
) {
    /**
     * ignoreUnknownKeys lets each event object carry fields that UnlockEvent does not declare.
     */
    private val json =
        Json {
            ignoreUnknownKeys = true
        }

    /**
     * Only sessionToken reads or writes this field and tokenExpiryMs, which holds epoch
     * milliseconds.
     */
    @Volatile private var token: String? = null

    @Volatile private var tokenExpiryMs: Long = 0L

    /**
     * Returns null if the request fails, the reply is not JSON, or nonce is missing or empty,
     * because optString gives "" for an absent key.
     */
    private suspend fun challenge(): String? {
        val body =
            JSONObject()
                .put("card_id", cardId)
                .put("site_number", siteNumber)
                .put("device", "phone")
                .toString()
        val text = post("member-auth/challenge", body, null) ?: return null
        return runCatching { JSONObject(text).optString("nonce").ifEmpty { null } }.getOrNull()
    }

    /**
     * Returns null without any network call unless identity exists, bid is set, attestation is
     * supported and the per-bid registered flag is true. Alias and flag derive from the lowercased
     * bid, so "AB1" and "ab1" share one key, matching registerKey.
     */
    private suspend fun memberTokenAsymmetric(): String? {
        val identity = identity ?: return null
        if (bid.isEmpty() || !identity.isAttestationSupported) return null
        val alias = "waveattest_${bid.lowercase()}"
        val registeredKey = "registered_${bid.lowercase()}"
        if (!identity.preferences.getBoolean(registeredKey, false)) return null
        val nonce = challenge() ?: return null
        // Client data: SHA-256 over nonce, card id and site number.
        val hash =
            MessageDigest.getInstance("SHA-256").run {
                update(nonce.toByteArray(Charsets.UTF_8))
                update(cardId.toByteArray(Charsets.UTF_8))
                update(siteNumber.toByteArray(Charsets.UTF_8))
                digest()
            }
        val sig =
            withContext(Dispatchers.IO) {
                // A failed lookup, or an entry that is not a private key, ends the method with
                // null, and sessionToken then falls back to memberProof.
                val entry =
                    runCatching { identity.keyStore.getEntry(alias, null) as? KeyStore.PrivateKeyEntry }.getOrNull()
                        ?: return@withContext null
                runCatching {
                    val s = Signature.getInstance("SHA256withECDSA")
                    s.initSign(entry.privateKey)
                    // SHA256withECDSA hashes its input again, so the signature covers the SHA-256
                    // of this 32-byte digest.
                    s.update(hash)
                    s.sign()
                }.getOrNull()
            } ?: return null
        val body = JSONObject()
            .put("card_id", cardId)
            .put("site_number", siteNumber)
            .put("device", "phone")
            .put("platform", "android")
            .put("nonce", nonce)
            .put("signature", Base64.encodeToString(sig, Base64.NO_WRAP))
            .toString()
        val text = post("member-auth/verify", body, null) ?: return null
        return runCatching { JSONObject(text).optString("token").ifEmpty { null } }.getOrNull()
    }

    /**
     * Runs on the IO dispatcher. Any exception, including a connect or read timeout after 10 s,
     * becomes null.
     */
    private suspend fun post(
        path: String,
        jsonBody: String,
        bearer: String?,
    ): String? =
        withContext(Dispatchers.IO) {
            return@withContext runCatching {
                val conn =
                    (URL("$base/$path").openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        bearer?.let { setRequestProperty("Authorization", "Bearer $it") }
                        connectTimeout = 10_000
                        readTimeout = 10_000
                    }
                conn.outputStream.use { it.write(jsonBody.toByteArray()) }
                val code = conn.responseCode
                val resp =
                    (if (code in 200..299) conn.inputStream else conn.errorStream)
                        ?.bufferedReader()
                        ?.use { it.readText() }
                if (code !in 200..299) Timber.w("gateway $path -> $code: $resp")
                if (code in 200..299) resp else null
            }.getOrNull()
        }

    private suspend fun sessionToken(): String? {
        val now = System.currentTimeMillis()
        // The cached token is reused only while more than 15 s remain. For example, with expiry at
        // now + 10 000 ms a new token is fetched.
        if (token != null && tokenExpiryMs > now + 15_000) return token
        memberTokenAsymmetric()?.let {
            token = it
            // The verify reply's lifetime is not read, so an asymmetric token is fixed at 300 000
            // ms.
            tokenExpiryMs = now + 5 * 60_000
            return it
        }
        val hotp = memberProof() ?: return null
        val body =
            JSONObject()
                .put("card_id", cardId)
                .put("site_number", siteNumber)
                .put("hotp", hotp)
                .toString()
        val text = post("member-auth", body, null) ?: return null
        val obj = runCatching { JSONObject(text) }.getOrNull() ?: return null
        val jwt = obj.optString("token").ifEmpty { null } ?: return null

        token = jwt
        // expires_in defaults to 300 s, so a reply of 600 gives now + 600 000 ms. now is taken
        // before the network calls, so the lifetime counts from the start of the request.
        tokenExpiryMs = now + obj.optInt("expires_in", 300) * 1000L
        return jwt
    }

    /**
     * A missing token, a failed request and a bad reply all give an empty list, the same result as
     * having no events.
     */
    suspend fun events(history: Int): List<UnlockEvent> {
        val t = sessionToken() ?: return emptyList()
        val body = JSONObject().put("history", history).toString()
        val text = post("unlock-stream", body, t) ?: return emptyList()
        return runCatching {
            // This return leaves events directly when the events array is absent. Each element is
            // turned back into a string and decoded, and one element that fails to decode empties
            // the whole result.
            val arr = JSONObject(text).optJSONArray("events") ?: return emptyList()
            (0 until arr.length()).map {
                json.decodeFromString(UnlockEvent.serializer(), arr.getJSONObject(it).toString())
            }
        }.getOrElse { emptyList() }
    }

    data class Config(val rssiThreshold: Int, val bleEnabled: Boolean)

    /**
     * Returns true at once, without contacting the server, once the registered flag is set for
     * this bid.
     */
    suspend fun registerKey(): Boolean {
        val identity = identity ?: return false
        if (bid.isEmpty() || cardId.isEmpty() || siteNumber.isEmpty() || !identity.isAttestationSupported) return false
        val alias = "waveattest_${bid.lowercase()}"
        val registeredKey = "registered_${bid.lowercase()}"
        if (identity.preferences.getBoolean(registeredKey, false)) return true
        // Fresh challenge nonce, bound into the new key's attestation.
        val nonce = challenge() ?: return false
        /**
         * This differs from memberTokenAsymmetric's digest by also covering the lowercased bid.
         */
        val clientData =
            MessageDigest.getInstance("SHA-256").run {
                update(nonce.toByteArray(Charsets.UTF_8))
                update(cardId.toByteArray(Charsets.UTF_8))
                update(siteNumber.toByteArray(Charsets.UTF_8))
                update(bid.lowercase().toByteArray(Charsets.UTF_8))
                digest()
            }
        val attempts: List<String> =
            withContext(Dispatchers.IO) {
                // Any earlier key under the alias is removed first. Then generation is tried with
                // the flag true and, if that fails, with false. If both fail,
                // attestation_unsupported is recorded.
                runCatching { identity.keyStore.deleteEntry(alias) }
                if (!DeviceIdentity.tryGenerateAttestedKey(alias, clientData, true) &&
                    !DeviceIdentity.tryGenerateAttestedKey(alias, clientData, false)
                ) {
                    identity.preferences.edit().putBoolean("attestation_unsupported", true).apply()
                    return@withContext null
                }
                val chain = runCatching { identity.keyStore.getCertificateChain(alias) }.getOrNull()
                // If the chain is missing or empty, the new key is deleted so that no unregistered
                // key stays behind.
                if (!chain.isNullOrEmpty()) {
                    chain.map { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
                } else {
                    runCatching { identity.keyStore.deleteEntry(alias) }
                    null
                }
            } ?: return false
        val body = JSONObject()
            .put("card_id", cardId)
            .put("site_number", siteNumber)
            .put("bid", bid)
            .put("device", "phone")
            .put("platform", "android")
            .put("nonce", nonce)
            .put("cert_chain", JSONArray(attempts))
            .toString()
        /**
         * The flag is set only on a 2xx reply, and post returns null for every other status.
         */
        if (post("member-key/register", body, null) != null) {
            identity.preferences.edit().putBoolean(registeredKey, true).apply()
            return true
        }
        // Registration failed (a 409 too: the server then holds an earlier key for this bid, not
        // the fresh one): remove the keystore key and the registered flag.
        withContext(Dispatchers.IO) {
            runCatching { identity.keyStore.deleteEntry("waveattest_${bid.lowercase()}") }
            identity.preferences.edit().remove("registered_${bid.lowercase()}").apply()
        }
        return false
    }

    /**
     * The bid argument overrides the constructor's bid for this request, and no session token is
     * sent.
     */
    suspend fun reportDeviceModel(
        bid: String,
        model: String,
        platform: String,
    ): Boolean {
        val body =
            JSONObject()
                .put("bid", bid)
                .put("model", model)
                .put("platform", platform)
                .put("card_id", cardId)
                .put("site_number", siteNumber)
                .toString()
        return post("device-report", body, null) != null
    }

    suspend fun siteConfig(): Config? {
        val t = sessionToken() ?: return null
        val body = JSONObject().put("site_number", siteNumber).toString()
        val text = post("site-config", body, t) ?: return null
        val obj = runCatching { JSONObject(text) }.getOrNull() ?: return null
        // The defaults -65 and true apply when a field is missing. optInt also falls back to the
        // default when the value cannot be read as a number.
        return Config(obj.optInt("rssi_threshold", -65), obj.optBoolean("ble_enabled", true))
    }
}
