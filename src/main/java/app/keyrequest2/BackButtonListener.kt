/*
 * A click listener bound to the PreviewWallpaperActivity it was constructed with.
 */
package app.keyrequest2

import android.view.View
import org.evteno.acid.PreviewWallpaperActivity

/** Leaves the preview without saving. */
class BackButtonListener(private val activity: PreviewWallpaperActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Finishing pops the preview off the back stack.
        activity.finish()
    }
}
