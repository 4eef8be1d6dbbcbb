/*
 * Checks the screen-on access switch end to end under Robolectric. With Bluetooth permitted and on
 * and two keys stored, turning the switch on must start the requester foreground service, whose
 * notification carries the title passed in. Each screen-on broadcast must then open reader
 * sessions that present the default key, until a screen-off broadcast. A second test checks that
 * the startup provider's initializer starts the service only when the switch was left on. start
 * recreates the library through AclibInitializer before each test, and stop ends Koin so the next
 * test's application can start it again.
 */
package ble

import android.Manifest
import android.app.Notification
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import blereader.DoorReaderDevice
import keyaccess.KeyRepository
import nfcreader.NfcReaderDevice
import org.evteno.acid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaria.AclibInitializer
import org.lansaria.Api
import org.lansaria.access.key.PersonalKey
import org.lansaria.valvoRio.backgroundValvoRio.RequesterForegroundService
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenOnAccessTest {
    private val app = RuntimeEnvironment.getApplication()

    /** App start: androidx.startup runs AclibInitializer. */
    @Before
    fun start() {
        AclibInitializer().create(app)
    }

    @After
    fun stop() = stopKoin()

    /**
     * Pops the next recorded service start, so each call consumes one entry; it gives null when
     * nothing was started since the last read or clear.
     */
    private fun startedService(): String? = shadowOf(app).nextStartedService?.component?.className

    /**
     * Both tests flip the switch only through this call, with the same title, text and icon; the
     * title "Access" is what the notification assertion reads back.
     */
    private fun enable(enabled: Boolean) =
        Api.requestAccessByScreenOn(enabled, "Access", "on screen-on", R.mipmap.ic_launcher, "ic_launcher")

    @Test
    fun switchOnRunsTheServiceWhichRequestsWithTheDefaultKeyWhileTheScreenIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        // Only the second key is default, so a reader presenting DEFAULT shows the service chose
        // the default key rather than the first one stored.
        for (key in listOf(PersonalKey(mobileId = "OTHER"), PersonalKey(mobileId = "DEFAULT", isDefault = true))) {
            KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
        }
        // The door grants only DEFAULT, and its sessions count grows with each connection the
        // service opens to it.
        val door = DoorReaderDevice(app, NfcReaderDevice("urn:p:door-1", granted = setOf("DEFAULT")))

        enable(true)
        assertTrue(Api.isRequestAccessByScreenOnEnabled())
        assertEquals(RequesterForegroundService::class.java.name, startedService())
        // Building the service by hand runs its start command, which must put it in the foreground
        // for lastForegroundNotification to be set.
        val service = Robolectric.buildService(RequesterForegroundService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Access", notification.extras.getString(Notification.EXTRA_TITLE))

        val looper = shadowOf(Looper.getMainLooper())
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        looper.idle()
        assertEquals(1, door.sessions)
        assertEquals("DEFAULT", door.reader.presented)
        // Five more seconds with the screen still on bring exactly one more session, so requests
        // repeat while the screen stays on.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(2, door.sessions)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // After screen-off, 20 seconds pass with the count still at 2, so the repetition has
        // stopped.
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(2, door.sessions)

        enable(false)
        assertFalse(Api.isRequestAccessByScreenOnEnabled())
        assertEquals(RequesterForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun appStartStartsTheServiceOnlyWhenEnabled() {
        // The manifest's startup provider runs AclibInitializer; disabled, no service.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The provider ran the initializer while the switch was still off, so no service start was
        // recorded.
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(AclibInitializer::class.java))
        assertNull(startedService())
        enable(true)
        shadowOf(app).clearStartedServices()
        // The provider ran before the switch was set, so the initializer is called again by hand;
        // only now is the service started.
        AclibInitializer().create(app)
        assertEquals(RequesterForegroundService::class.java.name, startedService())
    }
}
