/*
 * Handles a tap on a wallpaper row. It checks that row, then opens PreviewWallpaperActivity with
 * the row's image resource id as the IMAGE_LINK extra. Last, it hides the checkmark on the
 * adapter's selectedView.
 */
package app.wallpaper

import android.content.Intent
import android.view.View
import android.widget.ImageView
import org.evteno.acid.PreviewWallpaperActivity
import org.evteno.acid.R

class WallpaperClickListener(private val view:View,
                             private val adapter: WallpaperAdapter,
                             private val position: Int):View.OnClickListener{

    override fun onClick(clickedView: View) {
        // Uses the row captured at construction, not clickedView, which is the ImageButton the
        // listener is set on.
        view.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
        val imageLink = adapter.images[position]
        val context = adapter.context
        val intent = Intent(context, PreviewWallpaperActivity::class.java)
        intent.putExtra("IMAGE_LINK", imageLink)
        context.startActivity(intent)
        // Clears the checkmark of the row the adapter last marked; selectedView itself is not
        // reassigned here.
        adapter.selectedView?.let { it.findViewById<ImageView>(R.id.checkmark).visibility = View.GONE }
    }
}
