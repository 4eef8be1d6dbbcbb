/*
 * Robolectric tests for the wallpaper settings: picking one's own image through a storage
 * permission and ACTION_GET_CONTENT, cancelling that pick, and choosing a built-in drawable
 * through GalleryFragment and PreviewWallpaperActivity. The result is read from the int
 * "IMAGE_LINK" in the "evtenoPreferences" shared preferences. It is 0 while nothing has been
 * saved, 1 after an own image is saved, and the drawable's resource id after a built-in image is
 * saved. Own images are also checked by decoding the file written to the app's "UKEY" directory.
 */
package settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.GridView
import app.ui.GalleryFragment
import org.evteno.acid.MainActivity
import org.evteno.acid.PreviewWallpaperActivity
import org.evteno.acid.R
import org.evteno.acid.WallpaperSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val app = RuntimeEnvironment.getApplication()

    /** EvteNo starts Koin for every test's application. */
    @After
    fun stopApp() {
        stopKoin()
    }

    /**
     * getInt returns 0 when the key is absent, so "never saved" and a stored 0 read the same.
     */
    private fun imageLink() =
        app.getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE).getInt("IMAGE_LINK", 0)

    /**
     * Every call builds a new activity and takes it to the resumed state.
     */
    private fun open(): WallpaperSettingsActivity =
        Robolectric.buildActivity(WallpaperSettingsActivity::class.java).setup().get()

    /** Native graphics: the legacy ImageDecoder shadow opens no file descriptors. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ownImageIsAskedForPickedAndSaved() {
        // No storage permission is granted beforehand, so grant_button must request it before
        // anything is picked.
        val activity = open()
        activity.findViewById<View>(R.id.grant_button).performClick()
        // Without the storage permission it is asked for first; the pick follows the grant.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(MainActivity.storagePermission), request.requestedPermissions.toList())
        // The grant is recorded in the shadow first, so the activity sees the permission when the
        // result arrives.
        shadowOf(app).grantPermissions(MainActivity.storagePermission)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The pick is started for a result under PICK_IMAGE_REQUEST; the result is routed back by
        // matching this intent.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals(WallpaperSettingsActivity.PICK_IMAGE_REQUEST, pick.requestCode)

        // A 6×4 opaque PNG in the cache directory is returned as the picked Uri.
        val picked = File(app.cacheDir, "picked.png")
        val image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888)
        image.eraseColor(0xff2060a0.toInt())
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The image is expected at backgroundImage.jpg in the private "UKEY" directory; a width of
        // 6 shows it kept the picked size.
        val saved = File(activity.getDir("UKEY", Context.MODE_PRIVATE), "backgroundImage.jpg")
        val decoded = BitmapFactory.decodeFile(saved.path)
        assertNotNull(decoded)
        assertEquals(6, decoded.width)
        // 1 is the value recorded for an own image, as opposed to a drawable id.
        assertEquals(1, imageLink())
    }

    @Test
    fun cancelledPickKeepsTheBackground() {
        // Granted beforehand, so grant_button goes straight to the pick without a permission
        // request.
        shadowOf(app).grantPermissions(MainActivity.storagePermission)
        val activity = open()
        activity.findViewById<View>(R.id.grant_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // A cancelled result with no data must leave IMAGE_LINK at 0.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, imageLink())
    }

    @Test
    fun builtInWallpaperIsPreviewedAndSaved() {
        shadowOf(app).grantPermissions(MainActivity.storagePermission)
        val activity = open()
        activity.findViewById<View>(R.id.settings_button).performClick()
        // The fragment transaction is posted, so the looper must idle before GalleryFragment is
        // found in R.id.root.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root) is GalleryFragment)

        val grid = activity.findViewById<GridView>(R.id.grid_view)
        // Reads the checkmark of grid item i; at the start only item 0 is expected to show it.
        fun mark(i: Int) = grid.getChildAt(i).findViewById<View>(R.id.checkmark).visibility
        assertEquals(View.VISIBLE, mark(0))

        // Back from the preview saves nothing.
        grid.getChildAt(2).findViewById<View>(R.id.wallpaper).performClick()
        // The preview is built from the intent the gallery started; its back button finishes the
        // preview without writing IMAGE_LINK.
        val back = Robolectric.buildActivity(PreviewWallpaperActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        back.get().findViewById<View>(R.id.back_button).performClick()
        assertTrue(back.get().isFinishing)
        assertEquals(0, imageLink())

        grid.getChildAt(1).findViewById<View>(R.id.wallpaper).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The gallery passes the drawable's resource id to the preview under the same "IMAGE_LINK"
        // name the preferences use.
        assertEquals(R.drawable.img_city, intent.getIntExtra("IMAGE_LINK", 0))
        val preview = Robolectric.buildActivity(PreviewWallpaperActivity::class.java, intent).setup().get()
        preview.findViewById<View>(R.id.save_button).performClick()

        // Save writes the id and finishes the preview, and the grid then moves the checkmark from
        // item 0 to item 1.
        assertEquals(R.drawable.img_city, imageLink())
        assertTrue(preview.isFinishing)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), (0..2).map { mark(it) })
    }
}
