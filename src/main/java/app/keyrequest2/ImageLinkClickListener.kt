/*
 * On click, saves the chosen image link in private preferences, calls EventBus.dispatch(), then
 * closes the preview activity.
 */
package app.keyrequest2

import android.content.Context
import android.view.View
import org.evteno.acid.PreviewWallpaperActivity
import app.eventbus.EventBus

class ImageLinkClickListener (
    private val activity: PreviewWallpaperActivity,
    private val imageLink: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.apply {
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // readers see the value before dispatch runs.
            getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE)
                .edit()
                .putInt("IMAGE_LINK", imageLink)
                .apply()

            EventBus.dispatch()
            finish()
        }
    }
}
