/*
 * Robolectric tests of TimeKeyApi against a local TimeKeyServer holding three codes: T-DAY, valid
 * from a minute ago for an hour; T-WEEK, starting in a minute; and T-OTHER, issued for another
 * application code. The first test runs the whole course in one method: requests through Api,
 * storage only after a push or a delivery-failure sync, alarms at each start and end, revocation,
 * token moves and local removal. The second test schedules alarms for a TimeKey directly and fires
 * them. State is read back through KeyRepository, KeyTimeStorage and the shadow AlarmManager and
 * NotificationManager.
 */
package timekey

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.keywatcher.KeyTimeStorage
import blereader.DoorReaderDevice
import keyaccess.KeyRepository
import kotlinx.coroutines.runBlocking
import nfcreader.NfcReaderDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.evteno.acid.R
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.TimeKeyApi
import org.lansaria.access.key.KeyAction
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.TimeKey
import org.lansaria.initFactory
import org.lansaria.keyRemover
import org.lansaria.keyWatcher
import org.lansaria.keyRequster.ApiError
import org.lansaria.keyRequster.Success
import org.lansaria.timeKey.util.TimeKeyParams
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timekeyserver.TimeKeyServer
import java.time.Duration
import timekeyserver.TimeKeyServer.Code

@RunWith(RobolectricTestRunner::class)
class TimeKeyApiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Epoch seconds as an Int, matching the server codes; alarm times are compared in milliseconds
     * with 1000L, so now + 3600 becomes (now + 3600) * 1000L without Int overflow.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()
    /**
     * Each Code gives an application code, a start and an end in seconds; T-OTHER's "OTHER" does
     * not match the "APP" passed to initTimeKeyApi.
     */
    private val server = TimeKeyServer(
        mapOf(
            "T-DAY" to Code("APP", now - 60, now + 3600),
            "T-WEEK" to Code("APP", now + 60, now + 7200),
            "T-OTHER" to Code("OTHER", now - 60, now + 3600)
        )
    )
    /**
     * The fourth text, "No default key", is what the start alarm's notification is expected to
     * show.
     */
    private val params = TimeKeyParams("time", "Time keys", "Time key", "No default key", android.R.drawable.ic_lock_lock)

    /** EvteNo starts Koin for each test's application. */
    @After
    fun close() {
        // JUnit creates a new instance, and so a new server, for each test, so each one must be
        // closed here.
        server.close()
        stopKoin()
    }

    /** A QR code the way the app sends it: to its key server setting, which hands time keys on. */
    private suspend fun request(qr: String) =
        Api.requestKeyFromServer(app.getString(R.string.application_context), qr, null)

    /**
     * Alarms still scheduled, each with triggerAtMs and the PendingIntent it would send.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** The stored time keys by their mobile QR. */
    private fun timeKeys() = KeyRepository.getKeys(app).filterIsInstance<TimeKey>()
        .associateBy { KeyTimeStorage(app).mobileQr(it.id) }

    // TimeKeyApi keeps its services for the process, so its whole course is one test.
    @Test
    fun timeKeysAreActivatedByPushSyncedAndMovedToANewToken() = runBlocking {
        // With no application code and no server URL, syncing fails until initTimeKeyApi has run.
        org.lansaria.applicationCode = null
        org.lansaria.timeKeyServerUrl = null
        assertFalse(TimeKeyApi.syncTimeKeys())

        TimeKeyApi.initTimeKeyApi(app, "APP", server.url, params)
        assertFalse(TimeKeyApi.isTokenSaved())
        TimeKeyApi.saveToken("tok1")
        assertTrue(TimeKeyApi.isTokenSaved())
        assertEquals("tok1", TimeKeyApi.getCurrentToken())

        // Both codes for "APP" are accepted; the requests send no token of their own.
        assertEquals(listOf(Success, Success), listOf(request("T-DAY"), request("T-WEEK")))
        // A second request for T-DAY is refused with 409, and the other application's code with
        // 404.
        assertEquals(listOf(409, 404), listOf(request("T-DAY"), request("T-OTHER")).map { (it as ApiError).code })
        // Stored only when the server's push is confirmed; T-WEEK's push is lost, and the delivery
        // failure's sync stores it.
        assertTrue(timeKeys().isEmpty())
        // Only the first push queued for tok1 is handed to the Api; the test treats the rest as
        // lost.
        TimeKeyApi.onPushReceived(server.pushes("tok1").first())
        assertEquals(setOf("T-DAY"), timeKeys().keys)
        TimeKeyApi.onPushDeliveryFailed()
        val keys = timeKeys()
        assertEquals(setOf("T-DAY", "T-WEEK"), keys.keys)
        // The stored window is the server's start and end for T-WEEK.
        assertEquals(now + 60 to now + 7200, KeyTimeStorage(app).times(keys.getValue("T-WEEK").id))
        // T-DAY's window contains now; T-WEEK starts 60 s later, so it is not yet usable.
        assertEquals(KeyAction.USE, keys.getValue("T-DAY").validate())
        assertEquals(KeyAction.NOT_VALID, keys.getValue("T-WEEK").validate())
        // T-DAY has started already: its end, T-WEEK's start and end.
        assertEquals(listOf(now + 60, now + 3600, now + 7200).map { it * 1000L }, alarms().map { it.triggerAtMs }.sorted())

        // The server drops T-WEEK and its push is lost: the delivery failure syncs the keys.
        server.revoke("T-WEEK")
        // Drains the pending pushes unread, so T-WEEK can only be removed by the sync that the
        // delivery failure triggers.
        server.pushes("tok1")
        TimeKeyApi.onPushDeliveryFailed()
        assertEquals(setOf("T-DAY"), timeKeys().keys)
        // T-WEEK's start and end alarms are gone; only T-DAY's end remains.
        assertEquals(listOf((now + 3600) * 1000L), alarms().map { it.triggerAtMs })

        // Moving the token updates the holder on the server and the token the Api holds; with no
        // old token the move returns false.
        assertTrue(TimeKeyApi.updateTokenOnServer("tok1", "tok2"))
        assertEquals("tok2", server.holder("T-DAY"))
        assertEquals("tok2", TimeKeyApi.getCurrentToken())
        assertFalse(TimeKeyApi.updateTokenOnServer(null, "tok3"))
        assertTrue(TimeKeyApi.syncTimeKeys())
        assertEquals(setOf("T-DAY"), timeKeys().keys)

        // A key removed here is deactivated on the server; one the server removes goes by push.
        server.pushes("tok2")
        // Removing the key locally clears its holder on the server and cancels its alarm, so T-DAY
        // can be requested again.
        initFactory { keyRemover() }.removeKey(timeKeys().getValue("T-DAY").id)
        assertEquals(null, server.holder("T-DAY"))
        assertTrue(alarms().isEmpty())
        assertEquals(Success, request("T-DAY"))
        // After the new request's pushes are delivered, revoking on the server and delivering its
        // pushes leaves no time key stored.
        server.pushes("tok2").forEach(TimeKeyApi::onPushReceived)
        server.revoke("T-DAY")
        server.pushes("tok2").forEach(TimeKeyApi::onPushReceived)
        assertTrue(timeKeys().isEmpty())
    }

    @Test
    fun alarmAsksTheReaderWithTheDefaultKeyElseShowsTheNotification() {
        // Saves the params for the alarm path; the notification text checked below comes from
        // them.
        params.save(app)
        val key = TimeKey(mobileId = "TM1")
        KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
        // Start one minute ahead and end two minutes ahead; destructuring needs at least two
        // scheduled alarms.
        initFactory(app) { keyWatcher() }.scheduleAlarm(key, now + 60 to now + 120)
        val (start, end) = alarms().sortedBy { it.triggerAtMs }
        val looper = shadowOf(Looper.getMainLooper())

        // With no default key stored yet, the start alarm posts exactly one notification.
        start.operation!!.send()
        looper.idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("No default key", notification.extras.getString(Notification.EXTRA_TEXT))

        // The scan and connect grants and an enabled adapter let the end alarm reach the door
        // reader, which grants P-1.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        val door = DoorReaderDevice(app, NfcReaderDevice("urn:p:door-1", granted = setOf("P-1")))
        val default = PersonalKey(mobileId = "P-1", isDefault = true)
        KeyRepository.KeyStorageAccess.saveValue(app, default.id, default.formSaveValue())
        end.operation!!.send()
        // Eleven seconds of looper time let delayed work run; the reader must see one session
        // presenting the default key P-1.
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(1, door.sessions)
        assertEquals("P-1", door.reader.presented)
    }
}
