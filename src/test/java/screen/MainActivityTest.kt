/*
 * Drives MainActivity under Robolectric through the circle's texts and colours, the permission and
 * Bluetooth prompts with their request codes, the first-run chain, the MODE extra, the camera
 * fragment's back stack, network tracking, the background image and the two-second result display.
 * Each test starts the library as the startup provider would. open sets the first-run flag in the
 * shared preferences before building and resuming the activity, so most tests skip the chain.
 * Helpers skip permission-request intents when reading started activities, and pump the main
 * looper for CameraX and the result timer.
 */
package screen

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.keyrequest2.KeyRequestScope
import keyaccess.KeyRepository
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.evteno.acid.SettingsActivity
import org.evteno.acid.WallpaperSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.AclibInitializer
import org.lansaria.Api
import org.lansaria.access.key.PersonalKey
import org.lansaria.keyRequster.Rejected
import org.lansaria.keyRequster.Success
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import ui.RequestKeyOption
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter reading the preference file that the activity takes its first-run flag and
     * IMAGE_LINK from.
     */
    private val prefs get() = app.getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE)

    /**
     * What androidx.startup does at the app's start; Robolectric creates no providers, and
     * AppInitializer would keep the first test's application for the whole run.
     */
    @Before
    fun startLibrary() {
        AclibInitializer().create(app)
    }

    /** EvteNo starts Koin again for each test's application. */
    @After
    fun stopApp() = stopKoin()

    private fun open(intent: Intent? = null, firstRun: Boolean = false): ActivityController<MainActivity> {
        // True makes the activity begin the permission chain when it opens, which
        // firstRunChainRunsInOrderOnlyOnce needs; false skips the chain.
        prefs.edit().putBoolean("REQUEST_ALL_PERMISSIONS_STORAGE_KEY", firstRun).apply()
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // when this returns.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * The MODE extra carries a RequestKeyOption that decides what the activity starts on arrival.
     */
    private fun mode(option: RequestKeyOption) = Intent(app, MainActivity::class.java).putExtra("MODE", option)

    private fun storeKey() {
        val key = PersonalKey(mobileId = "M-1")
        KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
    }

    private fun radios(bluetooth: Boolean, nfc: Boolean) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth)
        // NFC is always reported as present, so only its enabled state differs between calls.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfc)
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)
    /**
     * Answers a permission request as if every permission had been refused.
     */
    private fun deny(a: MainActivity, code: Int, permissions: Array<String>) =
        a.onRequestPermissionsResult(code, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })

    /** The next activity started, past the permission requests. */
    private fun started(a: MainActivity): Intent =
        generateSequence { shadowOf(a).nextStartedActivity }.first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * Same as started, for activities started for a result, keeping the request code.
     */
    private fun startedForResult(a: MainActivity) = generateSequence { shadowOf(a).nextStartedActivityForResult }
        .first { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /** Opens the camera and lets CameraX bind it (its provider gets ready on its own thread). */
    private fun openCamera(a: MainActivity) {
        a.startCameraScan()
        cameraXSettles()
    }

    private fun cameraXSettles() {
        // Twenty rounds of idling and 50 ms sleeps, about one second, for CameraX's own thread to
        // finish.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun s(id: Int) = app.getString(id)
    private fun TextView.str() = text.toString()
    /**
     * The resource id the outer circle's drawable was made from, which tells its colour.
     */
    private fun circle(a: MainActivity) = shadowOf(a.binding.outerCircle.drawable).createdFromResId
    /**
     * Advances the main looper's clock by 2 s, the time a result stays before the idle screen
     * returns.
     */
    private fun twoSecondsLater() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))

    @Test
    fun withoutKeysTheCircleAsksTheDesktopReaderForAKey() {
        val a = open().get()
        // With no key stored, the circle offers a key request, the status says no key was found,
        // and the settings icon is hidden.
        assertEquals(s(R.string.title_key_request), a.binding.circleText.str())
        assertEquals(s(R.string.title_error_key_not_found), a.binding.statusText.str())
        assertEquals(View.GONE, a.binding.settingsView.visibility)

        // Without the connect permission the tap asks for the scan permissions first (code 4); with
        // them, for Bluetooth (code 3); Bluetooth on, the request starts.
        a.binding.innerCircle.performClick()
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(4, request.requestCode)
        grant(*request.requestedPermissions)
        // Granting code 4 leads straight to the Bluetooth-enable prompt, started for a result with
        // code 3.
        a.onRequestPermissionsResult(4, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val prompt = startedForResult(a)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.action)
        assertEquals(3, prompt.requestCode)
        // Bluetooth is turned on before the OK result arrives, so the request can start and shows
        // searching with the progress bar.
        radios(bluetooth = true, nfc = false)
        shadowOf(a).receiveResult(prompt.intent, Activity.RESULT_OK, null)
        assertEquals(s(R.string.title_searching), a.binding.circleText.str())
        assertEquals(View.VISIBLE, a.binding.progressBar.visibility)
    }

    @Test
    fun withKeysTheHintFollowsTheRadiosAndTheIconsLeadOn() {
        storeKey()
        radios(bluetooth = true, nfc = true)
        val c = open()
        val a = c.get()
        // With both radios on, the combined hint shows and the circle can be tapped.
        assertEquals(s(R.string.title_touch_hint_ble_nfc), a.binding.circleText.str())
        assertTrue(a.binding.innerCircle.hasOnClickListeners())

        // NFC only: no BLE request can run, so the tap goes.
        radios(bluetooth = false, nfc = true)
        // Pausing and resuming make the activity read the radios again.
        c.pause().resume()
        assertEquals(s(R.string.title_touch_hint_nfc_only), a.binding.circleText.str())
        assertFalse(a.binding.innerCircle.hasOnClickListeners())

        radios(bluetooth = true, nfc = false)
        c.pause().resume()
        assertEquals(s(R.string.title_touch_hint_ble_only), a.binding.circleText.str())
        assertTrue(a.binding.innerCircle.hasOnClickListeners())

        assertEquals(View.VISIBLE, a.binding.settingsView.visibility)
        // A tap opens SettingsActivity with no action. A long press opens the key list with an
        // action and MODE EXTENDED. A long press on the toolbar image opens
        // WallpaperSettingsActivity.
        a.binding.settingsView.performClick()
        val settings = started(a)
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertNull(settings.action)
        a.binding.settingsView.performLongClick()
        val keyList = started(a)
        assertTrue(keyList.action != null && keyList.getSerializableExtra("MODE") == KeyRequestScope.EXTENDED)
        a.binding.toolbarImage.performLongClick()
        assertEquals(WallpaperSettingsActivity::class.java.name, started(a).component!!.className)
    }

    @Test
    fun firstRunChainRunsInOrderOnlyOnce() {
        // The GPS provider is off, so the chain reaches the location dialog.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val a = open(firstRun = true).get()
        // Three requests, all with code 0: storage, camera, then the permissions the holder lists
        // as required.
        val asked = (1..3).map {
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(0, request.requestCode)
            // Refusals do not stop the chain; the scan permissions are granted, so that the
            // Bluetooth step can ask.
            if (it < 3) deny(a, 0, request.requestedPermissions) else {
                grant(*request.requestedPermissions)
                a.onRequestPermissionsResult(0, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            }
            request.requestedPermissions.toList()
        }
        assertEquals(
            listOf(listOf(MainActivity.storagePermission), listOf(Manifest.permission.CAMERA),
                MainActivity.permissionsHolder.getRequiredPermissions().toList()),
            asked
        )
        // Location mode is off: its dialog opens the location settings, whose return ends at the
        // Bluetooth prompt, which gives no result (code -1).
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's button posts the start of the location settings, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle()
        val location = startedForResult(a)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.intent.action)
        shadowOf(a).receiveResult(location.intent, Activity.RESULT_CANCELED, null)
        val bluetooth = startedForResult(a)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.intent.action)
        assertEquals(-1, bluetooth.requestCode)

        // Built without open, this activity finds the flag as the chain left it and asks for
        // nothing, so the chain must have cleared the first-run flag.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).lastRequestedPermission)
    }

    @Test
    fun eachRefusalOffersTheAppSettings() {
        storeKey()
        radios(bluetooth = true, nfc = false)
        val c = open()
        val a = c.get()
        // Code 2 from the reader tap, 4 from a key request, 5 from the camera.
        a.binding.innerCircle.performClick()
        // Each round expects the code pending now, then sends the MODE that raises the next
        // request: BLE leads to code 4 and QR to code 5. The last round sends none.
        for ((code, next) in listOf(2 to RequestKeyOption.BLE, 4 to RequestKeyOption.QR, 5 to null)) {
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(code, request.requestCode)
            // Location granted alone is a refusal too: nothing is asked again.
            val asked = request.requestedPermissions
            a.onRequestPermissionsResult(code, asked, IntArray(asked.size) {
                if (asked[it] == Manifest.permission.ACCESS_FINE_LOCATION) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            })
            // The same request object is still the last one, so the refusal asked for nothing
            // again.
            assertSame(request, shadowOf(a).lastRequestedPermission)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(s(R.string.warning_permissions_blocked), dialog.findViewById<TextView>(android.R.id.message)!!.str())
            // The dialog's button posts the start of the app details page, and idling runs it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val appSettings = started(a)
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
            // The details page is opened for the app's own package.
            assertEquals("package:org.evteno.acid", appSettings.dataString)
            if (next != null) c.pause().newIntent(mode(next)).resume()
        }
    }

    @Test
    fun modeStartsTheKeyRequestOrTheCameraOnArrival() {
        radios(bluetooth = true, nfc = false)
        // With all required permissions granted and Bluetooth on, MODE BLE starts searching at
        // once.
        grant(*MainActivity.permissionsHolder.getRequiredPermissions())
        val ble = open(mode(RequestKeyOption.BLE)).get()
        assertEquals(s(R.string.title_searching), ble.binding.circleText.str())
        assertEquals(View.VISIBLE, ble.binding.progressBar.visibility)

        val qr = open(mode(RequestKeyOption.QR)).get()
        // MODE QR asks for the camera alone, with code 5.
        val request = shadowOf(qr).lastRequestedPermission
        assertEquals(5, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Granted but offline: the no-network error for 2 s, then idle again.
        grant(Manifest.permission.CAMERA)
        qr.onRequestPermissionsResult(5, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(s(R.string.title_error_no_internet), qr.binding.statusText.str())
        assertEquals(R.drawable.outer_circle_red, circle(qr))
        // No camera fragment is pushed while offline.
        assertEquals(0, qr.supportFragmentManager.backStackEntryCount)
        twoSecondsLater()
        assertEquals(R.drawable.outer_circle_grey, circle(qr))
        assertEquals(s(R.string.title_error_key_not_found), qr.binding.statusText.str())
    }

    @Test
    fun backAndPauseCloseTheCameraAndRestoreTheTap() {
        grant(Manifest.permission.CAMERA)
        val c = open()
        val a = c.get()
        // Online first, because offline the camera would not open and the no-internet error would
        // show, as in the MODE test.
        a.networkCallback.onAvailable(ShadowNetwork.newInstance(1))
        openCamera(a)
        // The open camera fragment adds one back stack entry and removes the circle's click
        // listener until it closes.
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
        assertFalse(a.binding.innerCircle.hasOnClickListeners())
        a.onBackPressed()
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        assertTrue(a.binding.innerCircle.hasOnClickListeners())

        openCamera(a)
        assertFalse(a.binding.innerCircle.hasOnClickListeners())
        // Pausing alone also pops the fragment.
        c.pause()
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        c.resume()
        assertTrue(a.binding.innerCircle.hasOnClickListeners())

        // Left before CameraX is ready: its bind finds no view and binds nothing.
        a.startCameraScan()
        // Runs the fragment transaction at once, so the pause below comes before CameraX has
        // settled.
        a.supportFragmentManager.executePendingTransactions()
        c.pause()
        cameraXSettles()
        c.resume()
        assertTrue(a.binding.innerCircle.hasOnClickListeners())
    }

    @Test
    fun onlineWhileAnyNetworkRemainsUntilTheScreenEnds() {
        val c = open()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // single fails unless the activity registered exactly one network callback.
        val callback = connectivity.networkCallbacks.single()
        val (wifi, mobile) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        callback.onAvailable(wifi)
        callback.onAvailable(mobile)
        // onLosing leaves the state unchanged. After onLost the state stays 2 while any network
        // remains, and drops to 1 once the last one is lost.
        callback.onLosing(wifi, 0)
        assertEquals(2, c.get().networkState)
        callback.onLost(wifi)
        assertEquals(2, c.get().networkState)
        callback.onLost(mobile)
        assertEquals(1, c.get().networkState)
        c.destroy()
        // Destroying the activity unregisters its callback.
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backgroundFollowsTheImageLink() {
        // IMAGE_LINK 0 gives a plain colour background.
        prefs.edit().putInt("IMAGE_LINK", 0).apply()
        assertTrue(open().get().binding.mainLayout.background is ColorDrawable)

        // A landscape image of its own is turned to portrait.
        File(app.getDir("UKEY", Context.MODE_PRIVATE), "backgroundImage.jpg").outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        prefs.edit().putInt("IMAGE_LINK", 1).apply()
        val own = (open().get().binding.mainLayout.background as BitmapDrawable).bitmap
        // The 40x20 landscape JPEG comes back 20 wide and 40 high.
        assertEquals(listOf(20, 40), listOf(own.width, own.height))

        // With a drawable id stored, the background is made from that resource.
        prefs.edit().putInt("IMAGE_LINK", R.drawable.img_1).apply()
        assertEquals(R.drawable.img_1, shadowOf(open().get().binding.mainLayout.background).createdFromResId)
    }

    @Test
    fun resultsShowTwoSecondsThenTheIdleScreen() {
        storeKey()
        val a = open().get()
        // The idle text depends on the stored key and the radios, so it is captured here and
        // compared after each result.
        val idle = a.binding.circleText.str()
        val shown = listOf(
            Api.RequestAccessResult.Granted to R.drawable.outer_circle_green,
            Api.RequestAccessResult.Accepted to R.drawable.outer_circle_blue,
            Api.RequestAccessResult.Denied to R.drawable.outer_circle_red,
            Api.RequestAccessResult.Error to R.drawable.outer_circle_red,
        )
        for ((result, colour) in shown) {
            // started shows searching. result then sets the colour and hides the progress bar, and
            // two seconds later the circle is grey with the idle text again.
            a.requestAccessListener.started()
            assertEquals(s(R.string.title_searching), a.binding.circleText.str())
            a.requestAccessListener.result(result)
            assertEquals(colour, circle(a))
            assertEquals(View.GONE, a.binding.progressBar.visibility)
            twoSecondsLater()
            assertEquals(R.drawable.outer_circle_grey, circle(a))
            assertEquals(idle, a.binding.circleText.str())
        }
        for ((result, colour) in listOf(Success to R.drawable.outer_circle_green, Rejected to R.drawable.outer_circle_red)) {
            // Key request results go through the static handleKeyResult: Success shows green and
            // Rejected red, and both reset to grey after 2 s.
            MainActivity.handleKeyResult(a, result)
            assertEquals(colour, circle(a))
            twoSecondsLater()
            assertEquals(R.drawable.outer_circle_grey, circle(a))
        }
        val unknown = listOf(
            Api.RequestAccessResult.NoAccessKeyForReader to R.string.title_error_key_not_found,
            Api.RequestAccessResult.Unidentified to R.string.title_access_unidentified,
        )
        // NoAccessKeyForReader and Unidentified leave the circle grey and change only the status
        // text.
        for ((result, text) in unknown) {
            a.requestAccessListener.result(result)
            assertEquals(s(text), a.binding.statusText.str())
            assertEquals(R.drawable.outer_circle_grey, circle(a))
        }
    }
}
