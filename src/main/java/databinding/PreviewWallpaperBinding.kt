/*
 * Inflates preview_wallpaper and gathers its wallpaper view and its back and save text buttons;
 * inflate is the only way to build it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import org.evteno.acid.R

/** Views of preview_wallpaper. */
class PreviewWallpaperBinding private constructor(
    private val rootView: ConstraintLayout,
    val wallpaper: View,
    val backButton: TextView,
    val saveButton: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PreviewWallpaperBinding {
            // With no parent and attachToRoot false, the view stays unattached until the caller
            // adds it; the cast throws if the layout's root is not a ConstraintLayout.
            val view = inflater.inflate(R.layout.preview_wallpaper, null, false) as ConstraintLayout
            // Any of the three ids missing from the layout throws from !! here.
            return PreviewWallpaperBinding(
                view,
                view.findViewById<View>(R.id.wallpaper)!!,
                view.findViewById<TextView>(R.id.back_button)!!,
                view.findViewById<TextView>(R.id.save_button)!!,
            )
        }
    }
}
