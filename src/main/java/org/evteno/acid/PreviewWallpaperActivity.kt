/*
 * Full-screen preview of one wallpaper. The drawable resource id arrives as the IMAGE_LINK int
 * extra, is shown as the background and is handed to the save button's listener, while the back
 * button gets BackButtonListener.
 */
package org.evteno.acid

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.keyrequest2.BackButtonListener
import app.keyrequest2.ImageLinkClickListener
import databinding.PreviewWallpaperBinding

class PreviewWallpaperActivity : AppCompatActivity() {
    lateinit var binding: PreviewWallpaperBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PreviewWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra must hold a drawable resource id; the default 0 is no valid resource id.
        val imageLink = intent.getIntExtra("IMAGE_LINK", ZERO)
        binding.wallpaper.background = getDrawable(imageLink)
        binding.backButton.setOnClickListener(BackButtonListener(this))
        binding.saveButton.setOnClickListener(
            ImageLinkClickListener(this, imageLink)
        )
    }

    override fun onResume() {
        super.onResume()

        /**
         * Sticky immersive full screen while this activity is active.
         */
        val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        val decorView = window.decorView
        // Reapplied on every resume so the flags are set again each time the activity returns to
        // the foreground.
        decorView.systemUiVisibility = uiOptions
    }

    companion object {
        /**
         * Default for a missing IMAGE_LINK extra.
         */
        private const val ZERO = 0
    }
}
