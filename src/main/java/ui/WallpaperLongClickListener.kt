/*
 * A long-click listener bound to one MainActivity, which starts WallpaperSettingsActivity from
 * that activity.
 */
package ui

import android.content.Intent
import android.view.View
import org.evteno.acid.MainActivity
import org.evteno.acid.WallpaperSettingsActivity

/**
 * The logo's long tap: opens the wallpaper screen.
 */
class WallpaperLongClickListener(private val activity: MainActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        activity.startActivity(Intent(activity, WallpaperSettingsActivity::class.java))
        // Returning true consumes the long press, so no other handling of it follows.
        return true
    }
}
