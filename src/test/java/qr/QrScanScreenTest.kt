/*
 * Covers the three routes by which a scanned QR code reaches a key request in MainActivity: frames
 * analysed by the camera fragment's reader, an image picked through the capture button, and the
 * HMS scan kit's result on a device reporting HUAWEI as its manufacturer. It also covers the local
 * refusal of unknown codes, and of any code while a key is stored. Setup starts the library, marks
 * the first-run permission chain as done and grants the camera. online reports a network so that
 * requests are sent. keyRequestOutcome waits for the circle to leave the searching title, and the
 * shared KeyServer's issued map shows whether a key was handed out.
 */
package qr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import camera.device.CameraFrame
import camera.device.ShadowYuvImage
import com.huawei.hms.ml.scan.HmsScan
import java.io.File
import keyaccess.KeyRepository
import keyserver.KeyServer
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.AclibInitializer
import org.lansaria.access.key.PersonalKey
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetwork
import unnamed.CameraFragment

/** The three ways a scanned QR code reaches the key request: camera, picked image, Huawei's scan kit. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class QrScanScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so sharedAt is called on each use, at the same address the app reads from its
     * resources.
     */
    private val server get() = KeyServer.sharedAt(app.getString(R.string.application_context))

    @Before
    fun start() {
        AclibInitializer().create(app)
        // Set to false so that opening MainActivity does not begin the first-run permission
        // requests.
        app.getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("REQUEST_ALL_PERMISSIONS_STORAGE_KEY", false).apply()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = stopKoin()

    private fun online(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Reports one network as available through the activity's own callback. Offline, the
        // activity shows the no-internet error instead of opening the camera or requesting a key.
        it.networkCallback.onAvailable(ShadowNetwork.newInstance(1))
    }

    /** Opens the camera; without a camera here, the binding fails and the fragment stays without preview. */
    private fun camera(a: MainActivity): CameraFragment {
        a.startCameraScan()
        // The camera provider gets ready on another thread. The main looper is pumped every 10 ms
        // until its future completes, then once more for what it posted.
        val provider = ProcessCameraProvider.getInstance(app)
        while (!provider.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The camera fragment is found by its container, camera_place.
        return a.supportFragmentManager.findFragmentById(R.id.camera_place) as CameraFragment
    }

    /** Waits for the key request that handleMobileQr started, and gives the circle's last text. */
    private fun keyRequestOutcome(a: MainActivity): String {
        val searching = app.getString(R.string.title_searching)
        // Up to 250 rounds, 20 ms apart, so at most about 5 s of waiting.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (a.binding.circleText.text.toString() != searching) break
            Thread.sleep(20)
        }
        return a.binding.circleText.text.toString()
    }

    @Test
    fun aCameraFrameWithACodeTurnsTheActionOnAndItsTapGetsTheKey() {
        val a = online()
        val fragment = camera(a)
        val reader = fragment.cameraClient.value
        val action = fragment.binding!!.actionText
        // A fresh C code that the server lists.
        val code = server.code("C")

        // A frame too small to crop gives no result and is still given back.
        val small = CameraFrame(qrPicture(null, 64, 48))
        offMainThread { reader.analyze(small) }
        // closed shows that the frame was handed back even though it gave no result.
        assertTrue(small.closed)

        val frame = CameraFrame(qrPicture(code))
        offMainThread { reader.analyze(frame) }
        assertTrue(frame.closed)
        // Full alpha and the action text show that the code was found.
        assertEquals(1f, action.alpha)
        assertEquals(app.getString(2131755272), action.text.toString())

        // A frame without a code turns it off again: a tap does nothing.
        offMainThread { reader.analyze(CameraFrame(qrPicture(null))) }
        // The action is back at half alpha and has no click listener.
        assertEquals(0.5f, action.alpha)
        assertFalse(action.hasOnClickListeners())

        offMainThread { reader.analyze(CameraFrame(qrPicture(code))) }
        action.performClick()
        // The tap pops the camera fragment and starts the request. The request ends on the
        // received title, and the code is now in issued.
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        assertEquals(app.getString(R.string.title_received), keyRequestOutcome(a))
        assertTrue(code in server.issued)
    }

    @Test
    fun aPickedImageWithACodeGetsTheKey() {
        val a = online()
        camera(a).binding!!.captureButton.performClick()
        // The capture button starts a picker for a result; the test answers it with a file URI of
        // a PNG that holds the code.
        val pick = shadowOf(a).nextStartedActivityForResult
        val code = server.code("N")
        val image = File(app.cacheDir, "picked.png")
        // A 1200x900 picture, so the picked-image path handles a size other than the default
        // 640x480.
        image.outputStream().use { qrPicture(code, 1200, 900).compress(Bitmap.CompressFormat.PNG, 100, it) }

        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals(app.getString(R.string.title_received), keyRequestOutcome(a))
        assertTrue(code in server.issued)
    }

    @Test
    fun onHuaweiWithoutPlayServicesTheScanKitsResultGetsTheKey() {
        ShadowBuild.setManufacturer("HUAWEI")
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without a network the scan kit is not started at all.
        offline.startCameraScan()
        assertNull(shadowOf(offline).nextStartedActivityForResult)

        val a = online()
        a.startCameraScan()
        val scan = shadowOf(a).nextStartedActivityForResult
        // Online, the scan kit is started for a result with request code 6, and no camera fragment
        // is pushed.
        assertEquals(6, scan.requestCode)
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        // A cancelled scan leaves the screen as it is.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        assertFalse(a.scanCompleted)

        val code = server.code("C")
        // The result comes back as an HmsScan extra under SCAN_RESULT.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", HmsScan(code, HmsScan.QRCODE_SCAN_TYPE)))
        assertEquals(app.getString(R.string.title_received), keyRequestOutcome(a))
        assertTrue(code in server.issued)
    }

    @Test
    fun anUnknownCodeOrACodeWhileAKeyIsStoredIsRefusedWithoutAskingTheServer() {
        val a = online()
        a.handleMobileQr("hello")
        // "hello" matches no prefix, and the unknown-QR status shows at once.
        assertEquals(app.getString(R.string.title_error_unknown_qr), a.binding.statusText.text.toString())

        val key = PersonalKey(mobileId = "M-1")
        KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
        val code = server.code("C")
        a.handleMobileQr(code)
        // With a personal key stored, even a valid C code is denied at once. After idling, the
        // server still has not issued that code.
        assertEquals(app.getString(R.string.title_denied), a.binding.statusText.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(code in server.issued)
    }
}
