/*
 * Hosts the wallpaper settings screen. onCreate builds the view binding by hand, sets up a toolbar
 * whose back arrow finishes the activity and places PermissionFragment in the root layout. When an
 * image comes back through onActivityResult, it is decoded into a bitmap and written to
 * backgroundImage.jpg in the app-private UKEY directory, and the IMAGE_LINK preference is then set
 * to 1. onResume hides the system bars in sticky immersive mode each time the screen comes back.
 */
package org.evteno.acid

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import databinding.WallpaperSettingsBinding
import app.ui.PermissionFragment
import java.io.File
import java.io.FileOutputStream

class WallpaperSettingsActivity : AppCompatActivity() {
    lateinit var binding: WallpaperSettingsBinding

    companion object {
        const val PICK_IMAGE_REQUEST = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> {
                val uri = data!!.data
                // ImageDecoder is used from API 29 on, and older versions fall back to the
                // deprecated MediaStore call.
                val bitmap = if (Build.VERSION.SDK_INT > 28) {
                    val source = ImageDecoder.createSource(contentResolver, uri!!)
                    ImageDecoder.decodeBitmap(source)
                } else {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(contentResolver, uri)!!
                }

                val oldFile = File(getDir("UKEY", MODE_PRIVATE), "backgroundImage.jpg")
                val fileOutputStream = FileOutputStream(oldFile)
                // The bytes are written as PNG. The quality value of 100 has no effect because PNG
                // is lossless. Each new pick overwrites the same file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.close()

                val sp: SharedPreferences =
                    getSharedPreferences("evtenoPreferences", MODE_PRIVATE)
                // The preference is written only after the stream is closed, so a reader that sees
                // 1 finds the image already saved.
                sp.edit().putInt("IMAGE_LINK", 1).apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_wallpaper_settings, null, false)
        // Both views are required; the id of the first missing one is reported
        var missingId = R.id.root
        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.root) != null) {
            val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
            if (toolbar != null) {
                // The inflated view is cast to the root layout, and the toolbar found as its child
                // is passed in with it.
                binding = WallpaperSettingsBinding(view as ConstraintLayout, toolbar)
                setContentView(binding.root)

                setSupportActionBar(binding.toolbar)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                binding.toolbar.navigationIcon = getDrawable(R.drawable.ic_arrow_back_white)
                binding.toolbar.setNavigationOnClickListener { finish() }

                // PermissionFragment fills the root container, and the return skips the exception
                // at the end.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.root, PermissionFragment())
                    .commit()
                return
            }
            // This point is reached only when root was found but toolbar was not, so the toolbar
            // id is reported.
            missingId = R.id.toolbar
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        // These flags are set on every resume so that the status and navigation bars are hidden
        // again whenever the screen returns to the foreground.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }
}
