/*
 * Suspend bodies the reader launches: the connect and write through BleReader.connectAndWrite,
 * handing the card to the phone relay, the relay timeout and the timed return to Idle. Each is a
 * suspend function object that ignores its completion argument, so Java can build it with null and
 * pass it to launch. The DelayedIdleReset subclasses add nothing and all run the same
 * pause-then-Idle body.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import app.credential.ReaderCredential
import ble.TimeoutState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// The reader's coroutine bodies, launched from Java with a null completion.

/** How long a result or error stays shown before Idle. */
const val IDLE_PAUSE_MS = 3000L

/** How long a relayed attempt waits for the phone's answer. */
const val RELAY_WAIT_MS = 10000L

/** Connects to one reader and writes the code or card (BleReader.connectAndWrite). */
open class ConnectCoroutine(
    private val reader: BleReader,
    private val device: BluetoothDevice,
    private val credential: ReaderCredential,
    private val code: String?,
    private val relay: Function2<Any?, Any?, Any?>?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes this coroutine's continuation straight to connectAndWrite, which either finishes at
     * once and returns Unit or returns COROUTINE_SUSPENDED and resumes it later.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
            BleReader.connectAndWrite(reader, device, credential, code, relay, cont)
        }
    }
}

/** A tap on a watch: connects to the picked ambient reader. */
class AmbientUnlockContinuation(
    reader: BleReader,
    pick: Reading,
    credential: ReaderCredential,
    code: String?,
    relay: Function2<Any?, Any?, Any?>?,
    completion: Continuation<*>?,
) : ConnectCoroutine(reader, pick.device, credential, code, relay, completion)

/** A tap that connects to the fresh cached reader. */
class CachedUnlockContinuation(
    reader: BleReader,
    device: BluetoothDevice,
    credential: ReaderCredential,
    code: String?,
    relay: Function2<Any?, Any?, Any?>?,
    completion: Continuation<*>?,
) : ConnectCoroutine(reader, device, credential, code, relay, completion)

/** Hands the card to the relay, which sends it to the phone. */
class AddressInvokeCoroutine(
    private val relay: Function2<Any?, Any?, Any?>,
    private val credential: ReaderCredential,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no stored card nothing is sent and the coroutine ends at once.
        val card = credential.cardId() ?: return
        // The relay is called as a suspend function with the card and this continuation as its two
        // arguments.
        suspendCoroutineUninterceptedOrReturn<Any?> { cont -> relay.invoke(card, cont) }
    }
}

/** Ends a relayed attempt as Timeout when the phone has not answered. */
class WatchdogCoroutine(
    private val reader: BleReader,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An answer that reaches updateState first clears reconnectPending, so this wait then ends
        // without a Timeout.
        delay(RELAY_WAIT_MS)
        if (reader.reconnectPending) {
            reader.updateState(TimeoutState.INSTANCE)
        }
    }
}

/** Shows the current result or error for a pause, then Idle unless something newer was shown. */
open class DelayedIdleReset(
    private val reader: BleReader,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is captured before the delay, so the identity check can tell whether anything
        // newer was shown since.
        val shown = reader.connectionState.value
        delay(IDLE_PAUSE_MS)
        // The check compares identity. If one result is shown and a second follows 1 s later, the
        // first reset finds a different state and does nothing, so the second stays a full 3000
        // ms.
        if (reader.connectionState.value === shown) {
            reader.updateState(IdleState.INSTANCE)
        }
    }
}

class ScanFailedJob(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)

class ErrorRecoveryCoroutine(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)

class NoReaderRecoveryCoroutine(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)

class NoReaderContinuation(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)

class PermissionDeniedContinuation(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)

class BluetoothOffContinuation(reader: BleReader, completion: Continuation<*>?) : DelayedIdleReset(reader, completion)
