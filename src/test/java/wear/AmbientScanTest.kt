/*
 * Drives the ambient scan of a watch-mode test watch against two door readers, one advertising
 * strongly and one weakly. The tests check which reader is nearest, how the proximity bands follow
 * the signal, that stale samples empty the reader's maps, that a failed scan is restarted, and
 * that a tap connects to the reader the scan already found.
 */
package wear

import app.ble.CredentialsSentState
import app.ble.ProximityLevel
import app.ble.UnlockedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmbientScanTest {
    /**
     * isWatch=true makes the reader use the watch's gate of -73; enroll stores a credential for
     * the tap test.
     */
    private val watch = Watch(isWatch = true).apply { enroll() }
    private val near = watch.door("AA:BB:CC:00:00:01")
    private val far = watch.door("AA:BB:CC:00:00:02")

    /**
     * One round advertises both readers and runs the main looper for 100 ms; three rounds give 300
     * ms of samples.
     */
    private fun samples(rssiNear: Int, rssiFar: Int, count: Int = 3) = repeat(count) {
        near.advertise(watch.context, rssiNear)
        far.advertise(watch.context, rssiFar)
        watch.idle(100)
    }

    @Test
    fun strongerReaderIsNearestAndProximityFollowsTheBands() {
        watch.viewModel.startAmbientScan()
        samples(-62, -80)
        val readings = watch.reader.devicesByAddress
        assertEquals(setOf(near.device.address, far.device.address), readings.keys)
        // All samples were equal, so the smoothed value equals the raw -62.
        assertEquals(-62, readings[near.device.address]!!.smoothed)
        // The gate state follows the nearest reader, so it shows -62, not -80.
        assertEquals(-62, watch.reader.rssiGateState.value)
        // The watch's gate is -73: -62 is less than 15 dB above it.
        assertEquals(ProximityLevel.Near, watch.reader.proximityState.value)
        // -50 is 23 dB above -73, and 15 more rounds move the smoothed value from -62 toward it.
        samples(-50, -80, count = 15)
        assertEquals(ProximityLevel.Immediate, watch.reader.proximityState.value)
    }

    @Test
    fun samplesStoppingForFourSecondsMeanOutOfRangeAndClearedMaps() {
        watch.viewModel.startAmbientScan()
        samples(-55, -80)
        // The watchdog looks once a second; the last sample is over 4 s old by its fifth look.
        watch.idle(5100)
        assertEquals(ProximityLevel.OutOfRange, watch.reader.proximityState.value)
        assertTrue(watch.reader.devicesByAddress.isEmpty())
        assertTrue(watch.reader.sampleByAddress.isEmpty())
    }

    @Test
    fun aFailedScanIsStartedAgainByTheWatchdog() {
        watch.viewModel.startAmbientScan()
        // Kept so that a later check can prove a different callback object replaced it.
        val failed = watch.reader.scanCallback!!
        failed.onScanFailed(2)
        watch.idle(21_000)
        assertNotNull(watch.reader.scanCallback)
        // The failed callback was cleared, and the watchdog started a new scan with a new
        // callback.
        assertNotSame(failed, watch.reader.scanCallback)
    }

    @Test
    fun tapOnAWatchConnectsToTheAmbientReaderAndUnlocks() {
        watch.viewModel.startAmbientScan()
        samples(-50, -85)
        // The readers are already known from the ambient scan, so no advertisement is needed after
        // the tap.
        watch.viewModel.tapUnlock()
        watch.idle()
        near.acceptConnections()
        watch.awaitState(CredentialsSentState.INSTANCE)
        near.answer()
        watch.awaitState(UnlockedState(null))
        assertEquals(UnlockedState(null), watch.state)
        // Only the nearer reader was written to.
        assertEquals(1, near.written.size)
        assertEquals(0, far.written.size)
    }
}
