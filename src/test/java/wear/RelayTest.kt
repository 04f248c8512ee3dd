/*
 * Covers the relay path: when a door reader takes the credential and never answers, the watch
 * sends the attempt to the phone and waits in RelayPendingState. The phone's /unlock/result
 * message, through DraroNoResultListenerService, then decides the state. Granted unlocks, denied
 * carries its reason, unparseable text is ignored, and no answer at all ends in TimeoutState.
 */
package wear

import app.ble.AccessDeniedState
import app.ble.CredentialsSentState
import app.ble.RelayPendingState
import app.ble.UnlockedState
import ble.TimeoutState
import com.norrerex.wavepassport.wear.sync.DraroNoResultListenerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import phone.PhoneDataLayer

@RunWith(RobolectricTestRunner::class)
class RelayTest {
    /**
     * The credential arrives through the listener service, so binding AB12 is stored for the
     * attempt message.
     */
    private val watch = Watch().apply { credentialFromPhone() }
    private val results = Robolectric.setupService(DraroNoResultListenerService::class.java)

    /** A tap whose reader takes the credential and stays silent: the attempt goes to the phone. */
    private fun silentTap() {
        val door = watch.door().apply { silent = true }
        watch.viewModel.tapUnlock()
        watch.idle()
        door.advertise(watch.context, -50)
        watch.idle(600)
        door.acceptConnections()
        watch.awaitState(CredentialsSentState.INSTANCE)
        // Long enough for the reader's silence to hand the attempt to the phone.
        watch.idle(2500)
    }

    @Test
    fun silentReaderSendsTheAttemptAndAGrantedResultUnlocks() {
        silentTap()
        assertEquals(RelayPendingState.INSTANCE, watch.state)
        // Exactly one message was sent, and it went to the phone's node.
        val attempt = PhoneDataLayer.sentMessages.single()
        assertEquals(PhoneDataLayer.PHONE_NODE, attempt.nodeId)
        assertEquals("/unlock/attempt", attempt.path)
        // The payload is card|binding|time; only the first two fields are fixed.
        assertEquals(listOf("4711", "AB12"), attempt.text.split('|').take(2))
        results.onMessageReceived(PhoneDataLayer.message("/unlock/result", "4711|granted"))
        assertEquals(UnlockedState(null), watch.state)
        // A second answer finds nothing pending and is dropped.
        results.onMessageReceived(PhoneDataLayer.message("/unlock/result", "4711|denied|Membership on hold"))
        assertEquals(UnlockedState(null), watch.state)
    }

    @Test
    fun deniedResultCarriesItsReasonAndAnUnparseablePayloadIsIgnored() {
        silentTap()
        // The text has no separator, so it is not parsed and is dropped; the attempt stays
        // pending.
        results.onMessageReceived(PhoneDataLayer.message("/unlock/result", "garbage"))
        assertEquals(RelayPendingState.INSTANCE, watch.state)
        results.onMessageReceived(PhoneDataLayer.message("/unlock/result", "4711|denied|Membership on hold"))
        assertEquals(AccessDeniedState("Membership on hold"), watch.state)
    }

    @Test
    fun noAnswerFromThePhoneEndsTheAttemptAsTimeout() {
        silentTap()
        // 10 s with no answer ends the attempt.
        watch.idle(10_000)
        assertEquals(TimeoutState.INSTANCE, watch.state)
    }
}
