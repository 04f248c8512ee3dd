/*
 * Tests a tap from the view model to the door reader's verdict, using Watch to reach the app's own
 * component, reader, store and view model. Watch records each connection state it passes through.
 * It also provides enrolment, a credential sent through CredentialListenerService, door readers,
 * stepping of the main looper and a real-time wait for a state. The tests cover a cold-scan unlock
 * with its counter, a denial with an expired message, Bluetooth off and no reader found, each
 * checked back to Idle.
 */
package wear

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.ble.AccessDeniedState
import app.ble.BleReader
import app.ble.CredentialsSentState
import app.ble.ErrorState
import app.ble.IdleState
import app.ble.ScanState
import app.ble.UnlockedState
import app.wear.di.DraroNoViewModelProvider
import app.wear.di.SingletonComponentImpl
import com.google.android.gms.wearable.DataMap
import com.norrerex.wavepassport.wear.WavePassportWearApp
import com.norrerex.wavepassport.wear.sync.CredentialListenerService
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel
import credentials.Credential
import credentials.CredentialStoreImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import phone.PhoneDataLayer
import reader.DoorReader

/** The program's own objects for a tap: the app's component, its reader, store and view model. */
class Watch(isWatch: Boolean = false) {
    /**
     * The running app, so the component below is the one the app itself built.
     */
    val context: Context = ApplicationProvider.getApplicationContext<WavePassportWearApp>()

    init {
        // Read once, when the app's BleSettings is built below.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WATCH, isWatch)
    }

    /**
     * Property initialisers and init blocks run in order, so the feature flag above is set before
     * this line builds the component and everything it provides.
     */
    val component = (context as WavePassportWearApp).generatedComponent() as SingletonComponentImpl
    val reader = component.provider2.get() as BleReader
    val store = component.provider0.get() as CredentialStoreImpl
    val viewModel = DraroNoViewModelProvider(component).get() as DraroNoViewModel
    /**
     * The Bluetooth adapter from the shadowed system service.
     */
    val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * The distinct consecutive connection states seen by idle, in order.
     */
    val states = mutableListOf<ScanState>()

    init {
        // Enabled by default, so taps get past the Bluetooth check; one test turns it off.
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * Saves straight into the store without going through the listener service, so no device-model
     * item is put.
     */
    fun enroll(bindingId: String = SEED_BINDING, seed: String = SEED) =
        store.save(Credential("Ada", "Lovelace", "4711", "12"), bindingId, seed)

    /** The credential as the phone sends it, with binding and seed, through CredentialListenerService. */
    fun credentialFromPhone() {
        PhoneDataLayer.reset()
        // The fields the phone sends, with both binding id and seed, so the save is followed by a
        // device-model put.
        Robolectric.setupService(CredentialListenerService::class.java).onDataChanged(PhoneDataLayer.dataChanged("/credential", DataMap().apply {
            putString("firstName", "Ada"); putString("lastName", "Lovelace"); putString("userNumber", "4711")
            putString("siteNumber", "12"); putString("watchBindingId", SEED_BINDING); putString("watchSeed", SEED)
        }))
        // The save and the /wear-device-model put run on the service's IO scope.
        repeat(300) { if (PhoneDataLayer.putItems.isEmpty()) Thread.sleep(10) }
        // Play services' own threads take the put's client before the tap.
        ShadowLooper.getAllLoopers().forEach { if (it != Looper.getMainLooper()) shadowOf(it).idle() }
        idle()
    }

    /**
     * The reader holds the same binding and seed as the enrolled credential, so the two agree by
     * default.
     */
    fun door(address: String = "AA:BB:CC:00:00:01") = DoorReader(context, address, SEED_BINDING, SEED)

    /** Runs the main looper for ms, noting each state shown. */
    fun idle(ms: Long = 0) {
        // Steps 50 ms at a time and samples the state after each step: ms=120 runs steps of 50, 50
        // and 20, and ms=0 runs one step that only drains tasks already due. A state that starts
        // and ends within one step is not recorded.
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        do {
            looper.idleFor(Duration.ofMillis(minOf(left, 50)))
            val state = reader.connectionState.value
            if (states.lastOrNull() != state) states += state
            left -= 50
        } while (left > 0)
    }

    val state get() = reader.connectionState.value

    /** Waits (in real time too: the BLE library works on its own thread) until the state is [wanted]. */
    fun awaitState(wanted: ScanState) {
        // Each round sleeps 10 ms and idles 10 ms, up to 1000 rounds; on timeout it returns, and
        // the caller's assertion fails.
        repeat(1000) {
            if (state == wanted) return
            Thread.sleep(10)
            idle(10)
        }
    }

    companion object {
        const val SEED_BINDING = "AB12"
        const val SEED = "00112233445566778899aabbccddeeff"
    }
}

@RunWith(RobolectricTestRunner::class)
class TapUnlockTest {
    private fun coldScanTap(watch: Watch, door: DoorReader) {
        // The tap comes before the reader advertises, so the watch scans from cold.
        watch.viewModel.tapUnlock()
        watch.idle()
        door.advertise(watch.context, -50)
        watch.idle(600)
        door.acceptConnections()
        watch.awaitState(CredentialsSentState.INSTANCE)
    }

    @Test
    fun validCodeUnlocksThroughAColdScanAndTheCounterAdvancesOncePerTap() {
        val watch = Watch().apply { enroll() }
        val door = watch.door()
        coldScanTap(watch, door)
        assertEquals(CredentialsSentState.INSTANCE, watch.state)
        door.answer()
        watch.awaitState(UnlockedState(null))
        // Only the first three states seen are compared.
        assertEquals(listOf(ScanState.Scanning, CredentialsSentState.INSTANCE, UnlockedState(null)), watch.states.take(3))
        assertTrue(door.written.single().startsWith("Wab12"))
        // One tap moved the counter from 0 to 1.
        assertEquals(1L, watch.store.prefs().getLong("hotp_counter", 0))
        // After 3 s the unlocked state returns to Idle.
        watch.idle(3000)
        assertEquals(IdleState.INSTANCE, watch.state)
    }

    @Test
    fun denialWithAnExpiredMessageShowsMembershipExpired() {
        // The enrolled seed differs from the one the door holds, and the door denies with its
        // denyMessage.
        val watch = Watch().apply { enroll(seed = "ffeeddccbbaa99887766554433221100") }
        val door = watch.door().apply { denyMessage = "Card expired 2026-01-31" }
        coldScanTap(watch, door)
        door.answer()
        // The watch shows its own wording for an expired card, not the door's message.
        watch.awaitState(AccessDeniedState("Membership expired"))
        assertEquals(AccessDeniedState("Membership expired"), watch.state)
    }

    @Test
    fun bluetoothOffShowsAnErrorThenIdle() {
        val watch = Watch()
        // Turned off after setup, so the tap fails before any scan.
        shadowOf(watch.adapter).setEnabled(false)
        watch.viewModel.tapUnlock()
        watch.idle()
        assertEquals(ErrorState("Bluetooth is off"), watch.state)
        // 3.1 s covers how long the error stays on screen.
        watch.idle(3100)
        assertEquals(IdleState.INSTANCE, watch.state)
    }

    @Test
    fun noReaderWithinTenSecondsShowsNoReaderNearbyThenIdle() {
        val watch = Watch().apply { enroll() }
        watch.viewModel.tapUnlock()
        // No door advertises, so the 10 s search ends without a reader.
        watch.idle(10_000)
        assertEquals(ErrorState("No reader nearby"), watch.state)
        watch.idle(3100)
        assertEquals(IdleState.INSTANCE, watch.state)
    }
}
