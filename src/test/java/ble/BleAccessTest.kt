/*
 * Robolectric tests of access and key requests against simulated door and desktop readers over
 * Bluetooth. Before each test the app's initializer runs, Bluetooth permissions are granted and
 * the shadow adapter is on; after each, Koin is stopped. storeOnly removes every key Api.getKeys
 * lists and saves one default personal key. requestAccess and requestKey start a request, then
 * advance the main looper by 11 simulated seconds so posted and delayed callbacks run before the
 * outcome is read.
 */
package ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import blereader.DesktopReaderDevice
import blereader.DoorReaderDevice
import keyaccess.KeyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nfcreader.NfcReaderDevice
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaria.AclibInitializer
import org.lansaria.Api
import org.lansaria.Api.RequestAccessResult
import org.lansaria.access.key.PersonalKey
import org.lansaria.keyRequster.RequestKeyFromDesktopReaderState
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.KeyStorage
import ui.KeyRequestCoroutine
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BleAccessTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stopped after each test, since each start() runs the initializer again.
     */
    @After
    fun stop() = stopKoin()

    /** App start (androidx.startup runs AclibInitializer), Bluetooth on and its permissions held. */
    @Before
    fun start() {
        AclibInitializer().create(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Bluetooth reads as on until noReaderInReachOrBluetoothOff turns it off.
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    }

    private fun storeOnly(mobileId: String) {
        // Clears the stored keys first, so the saved key is the only one a request can use.
        Api.getKeys().forEach { KeyStorage.instance.remove(app, it.id) }
        val key = PersonalKey(mobileId = mobileId, isDefault = true)
        KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
    }

    /** Api.requestAccess to its result, with the time it may take passing on the main looper. */
    private fun requestAccess(): List<String> {
        val heard = mutableListOf<String>()
        Api.requestAccess(object : Api.RequestAccessListener {
            override fun result(result: RequestAccessResult) { heard += result.name }
            override fun started() { heard += "started" }
        })
        // Runs everything posted or delayed up to 11 s on, so heard holds every callback when
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        return heard
    }

    @Test
    fun doorReaderGrantsAcceptsOrDeniesByItsLists() {
        // The simulated reader grants G-1, accepts A-1 and denies any other id; its URN's letters
        // set which key kind it takes.
        val door = DoorReaderDevice(app, NfcReaderDevice("urn:p:door-1", granted = setOf("G-1"), accepted = setOf("A-1")))
        // One request per pair; X-1 is on neither list, so the reader denies it.
        for ((mobileId, expected) in listOf("G-1" to "Granted", "A-1" to "Accepted", "X-1" to "Denied")) {
            storeOnly(mobileId)
            assertEquals(listOf("started", expected), requestAccess())
            // presented is the mobile id the reader received, which shows the key reached it in
            // each case.
            assertEquals(mobileId, door.reader.presented)
        }
        // Three requests, each one session with the reader.
        assertEquals(3, door.sessions)
    }

    @Test
    fun noKeyForTheReadersAccessPoint() {
        // The reader takes network keys (flag 1); the phone holds a personal key only.
        val door = DoorReaderDevice(app, NfcReaderDevice("urn:n:door-2", granted = setOf("G-1")))
        storeOnly("G-1")
        // The stored personal key does not match the reader's access point, so the result comes
        // without a key exchange.
        assertEquals(listOf("started", "NoAccessKeyForReader"), requestAccess())
        // Null: no key was ever sent to the reader.
        assertNull(door.reader.presented)
    }

    @Test
    fun noReaderInReachOrBluetoothOff() {
        // No reader device is created here, so with nothing in reach the request ends in Error.
        storeOnly("G-1")
        assertEquals(listOf("started", "Error"), requestAccess())
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(false)
        // With the adapter off, only the result is reported; started never fires.
        assertEquals(listOf("BluetoothPowerOff"), requestAccess())
    }

    private fun requestKey(): RequestKeyFromDesktopReaderState {
        var state: RequestKeyFromDesktopReaderState? = null
        // Unconfined runs the coroutine on this thread up to its first suspension; idling the
        // looper resumes it.
        CoroutineScope(Dispatchers.Unconfined).launch { state = Api.requestKeyFromDesktopReader(true) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // Fails the test if the request has not finished within the 11 s.
        return state!!
    }

    @Test
    fun desktopReaderRefusesWithoutItsMasterCardOrKeys() {
        val desk = DesktopReaderDevice(app, emptyList())
        desk.masterCardPresent = false
        // Without its master card the reader refuses; with it, the empty pool gives NoKeyLeft.
        assertEquals(RequestKeyFromDesktopReaderState.NoMasterCard, requestKey())
        desk.masterCardPresent = true
        assertEquals(RequestKeyFromDesktopReaderState.NoKeyLeft, requestKey())
        // Neither refusal stores a key.
        assertTrue(Api.getKeys().isEmpty())
    }

    /** The main screen's key request: no keys → the desktop reader's key; keys → Rejected, no request. */
    @Test
    fun keyRequestFromTheMainScreen() {
        val desk = DesktopReaderDevice(app, listOf("D-1", "D-2"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No key is stored in this test, so the request goes to the desktop reader.
        CoroutineScope(Dispatchers.Unconfined).launch { KeyRequestCoroutine(activity, null).run() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.title_received), activity.binding.circleText.text.toString())
        // single() fails unless exactly one key was stored, the pool's first, D-1.
        val key = Api.getKeys().single()
        assertEquals("D-1", key.mobileId)
        assertTrue(key.isDefault)

        // A key is now stored, so this request is refused; the text is checked without idling the
        // looper.
        CoroutineScope(Dispatchers.Unconfined).launch { KeyRequestCoroutine(activity, null).run() }
        assertEquals(app.getString(R.string.title_denied), activity.binding.circleText.text.toString())
        // D-2 still in the pool shows that the second request took no key.
        assertEquals(listOf("D-2"), desk.pool.toList())
    }
}
