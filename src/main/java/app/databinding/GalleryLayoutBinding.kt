package app.databinding

import android.widget.GridView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of gallery_layout; GalleryFragment builds this by hand. */
class GalleryLayoutBinding(
    private val rootView: ConstraintLayout,
    val gridView: GridView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
