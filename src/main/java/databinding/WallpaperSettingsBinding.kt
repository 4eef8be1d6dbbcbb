package databinding

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of activity_wallpaper_settings; WallpaperSettingsActivity builds this by hand. */
class WallpaperSettingsBinding(
    private val rootView: ConstraintLayout,
    val toolbar: Toolbar,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
