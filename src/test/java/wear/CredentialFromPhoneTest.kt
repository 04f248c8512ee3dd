/*
 * Sends /credential data events through CredentialListenerService and reads the app's
 * CredentialStoreImpl back. A full credential with binding id and seed is stored with its binding
 * and leads to a /wear-device-model put. An id without a seed is stored with no binding and no
 * put. A missing field or another path stores nothing. The tests poll before asserting.
 */
package wear

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.wearable.DataMap
import com.norrerex.wavepassport.wear.sync.CredentialListenerService
import credentials.CredentialStoreImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.PhoneDataLayer

@RunWith(RobolectricTestRunner::class)
class CredentialFromPhoneTest {
    private val service = Robolectric.setupService(CredentialListenerService::class.java)
    /**
     * The service's repository is the app-wide CredentialStoreImpl, so its fields can be read
     * directly.
     */
    private val store get() = service.getRepo() as CredentialStoreImpl

    /**
     * Clears the Data Layer's recorded items and messages, so each test starts with none.
     */
    @Before fun reset() = PhoneDataLayer.reset()

    /**
     * A full credential; extra pairs add binding fields.
     */
    private fun credential(vararg extra: Pair<String, String>) = DataMap().apply {
        putString("firstName", "Ada"); putString("lastName", "Lovelace")
        putString("userNumber", "4711"); putString("siteNumber", "12")
        extra.forEach { putString(it.first, it.second) }
    }

    /** The save runs on the service's IO scope: wait for it. */
    private fun awaitSaved() {
        // Up to 500 checks, 10 ms apart, about 5 s in all; on timeout it returns quietly, and the
        // assertions that follow report the failure.
        repeat(500) {
            if (store.credentialState.value != null) return
            Thread.sleep(10)
        }
    }

    @Test
    fun credentialWithBindingIsStoredAndTheWatchReportsItsModel() {
        service.onDataChanged(PhoneDataLayer.dataChanged("/credential", credential("watchBindingId" to "AB12", "watchSeed" to "00112233")))
        awaitSaved()
        // The device-model put comes after the save, so it is waited for separately.
        repeat(500) { if (PhoneDataLayer.putItems.isEmpty()) Thread.sleep(10) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ada", store.credentialState.value!!.firstName)
        // The card id is the credential's user number.
        assertEquals("4711", store.cardId())
        assertEquals("AB12", store.prefs().getString("binding_id", null))
        assertEquals("00112233", store.prefs().getString("seed_hex", null))
        val item = PhoneDataLayer.lastItem("/wear-device-model")!!
        assertEquals("AB12", item.getString("watchBindingId"))
        assertEquals(true, item.getString("wearDeviceModel")!!.isNotEmpty())
    }

    @Test
    fun credentialWithoutBindingIsStoredWithNone() {
        // An earlier binding is planted, so the test shows it being removed.
        store.prefs().edit().putString("binding_id", "OLD").commit()
        // A binding id without a seed counts as no binding.
        service.onDataChanged(PhoneDataLayer.dataChanged("/credential", credential("watchBindingId" to "AB12")))
        awaitSaved()
        assertEquals("Lovelace", store.credentialState.value!!.lastName)
        assertNull(store.bindingId())
        // With no binding, no device model is reported.
        assertEquals(0, PhoneDataLayer.putItems.size)
    }

    @Test
    fun missingFieldOrOtherPathSavesNothing() {
        // siteNumber is missing.
        val missing = DataMap().apply { putString("firstName", "Ada"); putString("lastName", "L"); putString("userNumber", "1") }
        service.onDataChanged(PhoneDataLayer.dataChanged("/credential", missing))
        service.onDataChanged(PhoneDataLayer.dataChanged("/other", credential()))
        // Success here leaves nothing to poll for, so a fixed wait gives any wrong save time to
        // land.
        Thread.sleep(200)
        assertNull(store.credentialState.value)
        assertNull(store.prefs().getString("first_name", null))
    }
}
