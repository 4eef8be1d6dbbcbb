/*
 * Runs NFC card emulation sessions in which simulated NfcReaderDevice readers tap the NFCService
 * built in phone. The tests check which stored key is presented, which RequestAccessResult reaches
 * the listener, and the service's lastResult. Setup turns on the NFC hardware, host card emulation
 * support and the adapter before creating the service, then registers a listener that appends to
 * results. Other tests check that switching NFC access off unregisters the AID and the listener,
 * and that MainActivity shows results only while it is in front.
 */
package nfc

import accesspoint.AccessPoint.AccessResult
import android.content.ComponentName
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation
import app.keywatcher.KeyTimeStorage
import keyaccess.KeyRepository
import nfc.settings.NfcSettingsHandler
import nfcreader.NfcReaderDevice
import nfcreader.ShadowAidRouting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.Api.RequestAccessResult
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.TimeKey
import org.lansaria.initFactory
import org.lansaria.nfc.NFCService
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAidRouting::class])
class NfcAccessTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the listener in arrival order; the tests compare the whole list.
     */
    private val results = mutableListOf<RequestAccessResult>()
    private val listener = object : Api.RequestAccessListener {
        override fun result(result: RequestAccessResult) { results += result }
        override fun started() {}
    }
    private lateinit var service: NFCService

    @Before
    fun phone() {
        // The factory must exist before the service is created.
        initFactory(app) {}
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // Only created, with no start command; every tap in a test reaches this one instance.
        service = Robolectric.buildService(NFCService::class.java).create().get()
        Api.setNfcRequestListener(listener)
    }

    @After
    fun end() {
        stopKoin()
    }

    private fun store(vararg keys: Key) =
        keys.forEach { KeyRepository.KeyStorageAccess.saveValue(app, it.id, it.formSaveValue()) }

    private fun NfcReaderDevice.tapPhone() = tap(service)

    /**
     * Reads back the AIDs registered for NFCService in the "other" category; the result is null
     * when none are registered.
     */
    private fun registeredAids() = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(app))
        .getAidsForService(ComponentName(app, NFCService::class.java), "other")

    @Test
    fun sessionsGrantedAndAcceptedReachTheListener() {
        store(PersonalKey(mobileId = "P-1"), CompanyKey(mobileId = "C-1"))
        // 'p': the key message follows the hello; "bc": flag 3, the key goes on the reader's channel.
        NfcReaderDevice("rdr:p-front", granted = setOf("P-1")).tapPhone()
        NfcReaderDevice("rdrbc-gate", granted = emptySet(), accepted = setOf("C-1")).tapPhone()
        // A grant on P-1 gives Granted and an acceptance of C-1 gives Accepted, in tap order.
        // lastResult holds the outcome of the last session.
        assertEquals(listOf(RequestAccessResult.Granted, RequestAccessResult.Accepted), results)
        assertEquals(AccessResult.ACCEPTED, service.lastResult)
    }

    @Test
    fun theUrnsLettersPickTheKeyThatFits() {
        // KeyTimeStorage gets an entry for E-1, from 0 to Int.MAX_VALUE, before the keys are
        // stored, and the test expects E-1 to be presented to an "e" reader.
        val time = TimeKey(mobileId = "E-1").also { KeyTimeStorage(app).save(it.id, "T-E", 0, Int.MAX_VALUE) }
        store(PersonalKey(mobileId = "P-1"), NetworkKey(mobileId = "N-1"), time, CompanyKey(mobileId = "C-1"))
        // The letter after "rdr:" picks the key kind: p, n, e and c present P-1, N-1, E-1 and C-1.
        // "x", and "rdrp" without the colon, present nothing and give NoAccessKeyForReader.
        val presented = listOf("rdr:p", "rdr:n", "rdr:e", "rdr:c", "rdr:x", "rdrp").map { urn ->
            NfcReaderDevice(urn, granted = setOf("P-1", "N-1", "E-1", "C-1")).also { it.tapPhone() }.presented
        }
        assertEquals(listOf("P-1", "N-1", "E-1", "C-1", null, null), presented)
        assertEquals(List(4) { RequestAccessResult.Granted } + List(2) { RequestAccessResult.NoAccessKeyForReader }, results)
    }

    @Test
    fun noKeyFitsIsEmpty() {
        // N-1 is compromised, so no usable network key is stored.
        store(PersonalKey(mobileId = "P-1"), NetworkKey(mobileId = "N-1", compromised = true))
        // Ends at the hello (no network key in use) and at the reader's channel (no company key).
        NfcReaderDevice("rdr:n", granted = setOf("N-1")).tapPhone()
        NfcReaderDevice("rdr:c", granted = setOf("P-1")).tapPhone()
        assertEquals(List(2) { RequestAccessResult.NoAccessKeyForReader }, results)
        // After two sessions with nothing presented, lastResult is EMPTY and the service's
        // callback is cleared.
        assertEquals(AccessResult.EMPTY, service.lastResult)
        assertNull(service.callback)
    }

    @Test
    fun anAnswerMatchingNoPatternIsUnidentified() {
        store(PersonalKey(mobileId = "P-1"), CompanyKey(mobileId = "C-1"))
        // The readers know neither key and answer grant byte 0, which no reply reads.
        NfcReaderDevice("rdr:p", granted = setOf("X")).tapPhone()
        NfcReaderDevice("rdr:c", granted = setOf("X")).tapPhone()
        // The personal and the company paths both end as Unidentified.
        assertEquals(List(2) { RequestAccessResult.Unidentified }, results)
    }

    @Test
    fun theAidFollowsTheSettingsAndTheListenerClears() {
        store(PersonalKey(mobileId = "P-1"))
        val reader = NfcReaderDevice("rdr:p", granted = setOf("P-1"))
        // Enabled by default, with exactly one AID registered.
        assertEquals(listOf("FDBA3E9EF6E04B65B6A81C259E306918"), registeredAids())
        assertEquals(true, Api.isRequestAccessViaNFCAvailable() && Api.isRequestAccessViaNFCEnabled())
        // Switching off removes the AID registration and the static requester listeners, and the
        // setting then reads as disabled.
        Api.setRequestAccessViaNFCEnabled(false)
        assertNull(registeredAids())
        assertNull(NfcSettingsHandler.requesterListeners)
        assertEquals(false, Api.isRequestAccessViaNFCEnabled())
        // Switched off, the reader's SELECT reaches no service: no key is presented.
        reader.tapPhone()
        assertNull(reader.presented)
        Api.setRequestAccessViaNFCEnabled(true)
        // Re-enabling restores the AID. The listener is set again and then cleared, to show that
        // null removes it.
        Api.setNfcRequestListener(listener)
        assertEquals(listOf("FDBA3E9EF6E04B65B6A81C259E306918"), registeredAids())
        Api.setNfcRequestListener(null)
        reader.tapPhone()
        // With no listener the session still runs and grants access, but nothing is added to
        // results.
        assertEquals("P-1", reader.presented)
        assertEquals(emptyList<RequestAccessResult>(), results)
        assertEquals(AccessResult.GRANTED, service.lastResult)
    }

    @Test
    fun theScreenShowsResultsWhileVisible() {
        store(PersonalKey(mobileId = "P-1"))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val reader = NfcReaderDevice("rdr:p", granted = setOf("P-1"))
        val checking = activity.getString(R.string.title_key_checking)
        reader.tapPhone()
        // While the activity is resumed, a tap shows the checking title on a green circle.
        assertEquals(checking, activity.binding.circleText.text.toString())
        assertEquals(R.drawable.outer_circle_green, shadowOf(activity.binding.outerCircle.drawable).createdFromResId)
        screen.pause().stop()
        // Stopping the activity removes its listener.
        assertNull(NfcSettingsHandler.requesterListeners)
        screen.restart().start().resume()
        // Back in front, the circle no longer shows the checking title until the next tap sets it
        // again.
        assertNotEquals(checking, activity.binding.circleText.text.toString())
        reader.tapPhone()
        assertEquals(checking, activity.binding.circleText.text.toString())
    }
}
