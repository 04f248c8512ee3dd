/*
 * Runs one tap unlock as a two-argument suspend lambda whose body always finishes without
 * suspending. It first derives an eight-digit HMAC-SHA256 HOTP code from the stored seed and
 * counter, prefixed with W and the lowercased binding id. It then hands that code and a fresh
 * RelayUnlockContinuation to whichever BLE path applies. With Bluetooth on, a watch connects to a
 * recently seen ambient reader above the signal gate. Other devices reuse the cached nearest
 * reader when it is fresh, strong and unambiguous, and otherwise start a cold low-latency scan
 * with a ten-second fallback task. Failure paths set an ErrorState on the reader, and most also
 * launch a follow-up continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.drarono

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import app.ble.AmbientUnlockContinuation
import app.ble.BleReader
import app.ble.BleScanCallback
import app.ble.BluetoothOffContinuation
import app.ble.CachedUnlockContinuation
import app.ble.DeviceFoundHandler
import app.ble.ErrorState
import app.ble.NoReaderContinuation
import app.ble.PermissionDeniedContinuation
import app.ble.ScanStarvedTask
import app.ble.ScanState
import app.ble.SortComparator
import app.credentials.CredentialStore
import app.credentials.SharedPrefsCredentialStore
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel
import java.util.HashMap
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Tap unlock: derives the one-time code from the stored seed, then either connects to a
 * recently seen reader or starts a cold BLE scan.
 */
internal class TapUnlockContinuation(
    val viewModel: DraroNoViewModel,
    val storage: CredentialStore,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 runs the body, 1 returns Unit at once, any other value
     * throws.
     */
    var label: Int = 0
    var value: Any? = null

    override fun create(input: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = TapUnlockContinuation(viewModel, storage, completion as Continuation<Any?>)
        next.value = input
        return next as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The first argument must be the CoroutineScope the body stores in value, or the cast
        // throws.
        val next = create(p1 as CoroutineScope, p2 as Continuation<*>) as TapUnlockContinuation
        return next.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit: Any = Unit
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            val scope = value as CoroutineScope
            val contract = viewModel.ble
            val credentials = viewModel.credentials as SharedPrefsCredentialStore
            val bindingId = credentials.prefs().getString("binding_id", null)
            var otp: String? = null
            // With no binding id or no seed, otp stays null and is passed on as null to every
            // unlock path below.
            if (bindingId != null) {
                val seedHex = credentials.prefs().getString("seed_hex", null)
                if (seedHex != null) {
                    val counter = credentials.prefs().getLong("hotp_counter", 0L)
                    val nextCounter = counter + 1L
                    // The counter is advanced and committed synchronously before the code is
                    // derived, so each tap consumes a new counter value even if a later step
                    // fails.
                    credentials.prefs().edit().putLong("hotp_counter", nextCounter).commit()

                    val bindingLower = bindingId.lowercase(Locale.ROOT)
                    // Two hex characters make one byte, and an odd trailing character is dropped;
                    // for example "a3" gives 10 shl 4 plus 3 = 163, stored as byte -93.
                    val seedLength = seedHex.length / 2
                    val seed = ByteArray(seedLength)
                    for (index in 0 until seedLength) {
                        val start = index * 2
                        val high = Character.digit(seedHex[start], 16) shl 4
                        seed[index] = (Character.digit(seedHex[start + 1], 16) + high).toByte()
                    }

                    // Writes the counter big-endian into eight bytes; for example 258 gives 00 00
                    // 00 00 00 00 01 02.
                    val counterBytes = ByteArray(8)
                    var cursor = nextCounter
                    for (index in 7 downTo 0) {
                        counterBytes[index] = (0xFFL and cursor).toByte()
                        cursor = cursor ushr 8
                    }

                    // HOTP with HMAC-SHA256 and dynamic truncation to 8 digits
                    val mac = Mac.getInstance("HmacSHA256")
                    mac.init(SecretKeySpec(seed, "HmacSHA256"))
                    val hash = mac.doFinal(counterBytes)
                    // The low four bits of the last hash byte give an offset of 0 to 15, so offset
                    // + 3 reaches at most byte 18 of the 32-byte SHA-256 result.
                    val offset = hash[hash.size - 1].toInt() and 0x0F
                    // Masking the first byte with 0x7F clears the sign bit, so number is a
                    // nonnegative 31-bit value.
                    val number =
                        (hash[offset].toInt() and 0x7F shl 24) or
                            (hash[offset + 1].toInt() and 0xFF shl 16) or
                            (hash[offset + 2].toInt() and 0xFF shl 8) or
                            (hash[offset + 3].toInt() and 0xFF)
                    // Builds 10^8 = 100000000, the modulus for eight digits.
                    var divisor = 1L
                    for (index in 0 until 8) {
                        divisor *= 10L
                    }
                    // For example, number 123456789 gives 23456789 and number 1234 gives
                    // "00001234", so binding "AB12" yields "Wab12" followed by those digits.
                    otp = "W$bindingLower${(number % divisor).toString().padStart(8, '0')}"
                }
            }

            // Created with no completion; it is only handed to the unlock paths below, and nothing
            // here invokes it.
            val relayContinuation = RelayUnlockContinuation(scope, viewModel, null)
            label = 1
            val reader = contract as BleReader
            reader.stopping = false
            reader.reconnectPending = false
            val adapter = reader.bluetoothManager.adapter
            run continueTap@{
                // A null adapter is treated the same as a disabled one and goes to the "Bluetooth
                // is off" branch.
                if (adapter != null && adapter.isEnabled) {
                    val isWatch = reader.settings.hasWatchFeature
                    val searching = ScanState.Searching
                    if (isWatch) {
                        val now = SystemClock.elapsedRealtime()
                        val threshold = (reader.settings.rssiThresholdState.value as Number).toInt()
                        // Keeps only readers seen within the last 4000 ms on the elapsedRealtime
                        // clock and orders them with SortComparator(2).
                        val fresh = reader.devicesByAddress.values
                            .filter { now - it.atMs < 4000L }
                            .sortedWith(SortComparator(2))
                        // Allows 3 below the gate; with threshold -70, a reader smoothed at -73
                        // still qualifies and one at -74 does not.
                        val pick = fresh.firstOrNull { it.smoothed >= threshold - 3 }
                        if (pick != null) {
                            // Another fresh reader within 6 of the pick counts as ambiguous, for
                            // example -66 against a pick at -60. In this branch the flag is only
                            // logged and does not block the pick.
                            val ambiguous = fresh.any { other ->
                                other.device.address != pick.device.address &&
                                    other.smoothed >= pick.smoothed - 6
                            }
                            Timber.i(
                                "watch unlock: ambient pick ${
                                    pick.device.address.takeLast(5)
                                } smoothed=${pick.smoothed} gate=$threshold ambiguous=$ambiguous fresh=${fresh.size}",
                            )
                            // Records the pick as the nearest device, stamped with the current
                            // time, then stops scanning and launches the ambient connect with the
                            // code and the relay continuation.
                            reader.nearestDevice = pick.device
                            reader.nearestSeenTime = SystemClock.elapsedRealtime()
                            BleReader.stopScan(reader, 1)
                            reader.connectionState.value = searching
                            reader.scope.launch(
                                block = AmbientUnlockContinuation(
                                    reader,
                                    pick,
                                    storage,
                                    otp,
                                    relayContinuation,
                                    null,
                                ),
                            )
                        } else {
                            Timber.i(
                                "watch unlock: no fresh ambient reader in range (fresh=${fresh.size}) -> No reader nearby",
                            )
                            reader.connectionState.value = ErrorState("No reader nearby")
                            reader.scope.launch(
                                block = NoReaderContinuation(reader, null),
                            )
                        }
                    } else {
                        var cachedDevice: BluetoothDevice? = reader.nearestDevice
                        val cachedAge = SystemClock.elapsedRealtime() - reader.nearestSeenTime
                        val cachedRssi = reader.nearestRssi
                        val threshold = (reader.settings.rssiThresholdState.value as Number).toInt()
                        // All four checks must hold. A cached reader at -65 seen 2500 ms ago
                        // passes a -70 threshold, but the same reader seen 4000 ms ago, or one
                        // with no recorded RSSI, does not.
                        val freshInRange = cachedDevice != null &&
                            cachedAge < 4000L &&
                            cachedRssi != null &&
                            cachedRssi >= threshold
                        val now = SystemClock.elapsedRealtime()
                        // Other readers seen within 4000 ms whose address differs from the cached
                        // one; with no cached device, every fresh reader is kept.
                        val others = reader.devicesByAddress.values.filter {
                            it.device.address != cachedDevice?.address &&
                                now - it.atMs < 4000L
                        }
                        // Another reader whose despiked RSSI is within 6 of the cached value makes
                        // the choice ambiguous, for example -64 against a cached -60, which forces
                        // a cold scan.
                        val ambiguous = cachedDevice != null &&
                            cachedRssi != null &&
                            others.any { it.despiked >= cachedRssi - 6 }
                        val cachedLabel =
                            cachedDevice?.address?.takeLast(5)
                        val log = Timber.Forest
                        log.i(
                            "unlock tap: cached=$cachedLabel age=${cachedAge}ms " +
                                "gate=$cachedRssi threshold=$threshold freshInRange=$freshInRange " +
                                "ambiguous=$ambiguous isWatch=$isWatch",
                        )
                        // The cached reader is reused only when it is both fresh and unambiguous;
                        // anything else falls through to a cold scan.
                        if (freshInRange && !ambiguous) {
                            BleReader.stopScan(reader, 1)
                            reader.connectionState.value = searching
                            reader.scope.launch(
                                block = CachedUnlockContinuation(
                                    reader,
                                    cachedDevice,
                                    storage,
                                    otp,
                                    relayContinuation,
                                    null,
                                ),
                            )
                        } else {
                            // This branch runs only when isWatch is false, so the cached device is
                            // cleared here and the starvation task receives null.
                            if (!isWatch || !freshInRange) {
                                cachedDevice = null
                            }
                            BleReader.stopScan(reader, 1)
                            // Shared by the scan callback and the starvation task as the handler
                            // that carries the code and relay continuation onward.
                            val deviceFound = DeviceFoundHandler(
                                reader,
                                storage,
                                otp,
                                relayContinuation,
                            )
                            reader.connectionState.value = ScanState.Scanning
                            log.i("cold scan start (haveCachedFallback=${cachedDevice != null})")
                            val scanAdapter: BluetoothAdapter? =
                                reader.bluetoothManager.adapter
                            val scanner: BluetoothLeScanner? =
                                scanAdapter?.bluetoothLeScanner
                            if (scanner != null) {
                                val settings = ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                                    .setReportDelay(0L)
                                    .build()
                                // These per-scan maps and reference holders are fresh for each tap
                                // and shared with the callback, so no scan state carries over from
                                // an earlier tap.
                                val smoothersByAddress = HashMap<String, Any>()
                                val candidatesByAddress = HashMap<String, Any>()
                                val decisionFlag = Ref.BooleanRef()
                                val pendingTask = Ref.ObjectRef<Runnable>()
                                val callback = BleScanCallback(
                                    reader,
                                    smoothersByAddress,
                                    candidatesByAddress,
                                    decisionFlag,
                                    pendingTask,
                                    deviceFound,
                                    scanner,
                                )
                                try {
                                    // A null filter list means the scan reports every
                                    // advertisement, with no batching delay set above.
                                    scanner.startScan(null, settings, callback)
                                    val starvedTask = ScanStarvedTask(
                                        reader,
                                        cachedDevice,
                                        deviceFound,
                                        scanner,
                                        callback,
                                    )
                                    // The slot is filled only after startScan returns, so the
                                    // callback sees a null task until then.
                                    pendingTask.element = starvedTask
                                    // If the scan has not settled within 10000 ms, the task runs
                                    // on the main handler with the same scanner and callback.
                                    reader.mainHandler.postDelayed(starvedTask, 10000L)
                                } catch (exc: SecurityException) {
                                    // startScan throws SecurityException when the scan permission
                                    // is missing, and the tap ends with a settings prompt.
                                    Timber.e(exc, "BLUETOOTH_SCAN denied")
                                    reader.connectionState.value = ErrorState("Allow Bluetooth in Settings")
                                    reader.scope.launch(
                                        block = PermissionDeniedContinuation(reader, null),
                                    )
                                }
                            } else {
                                // Unlike the other error paths, this one launches no follow-up
                                // continuation.
                                reader.connectionState.value = ErrorState("BLE scanner unavailable")
                            }
                        }
                    }
                } else {
                    reader.connectionState.value = ErrorState("Bluetooth is off")
                    reader.scope.launch(
                        block = BluetoothOffContinuation(reader, null),
                    )
                }
            }
        }
        // The body never suspends, so every tap returns Unit here.
        return unit
    }
}
