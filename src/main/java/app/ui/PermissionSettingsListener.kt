package app.ui

import android.view.View
import org.evteno.acid.R

/** Shows the built-in wallpapers in place of the permission screen. */
class PermissionSettingsListener(private val fragment: PermissionFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.parentFragmentManager.beginTransaction()
            .replace(R.id.root, GalleryFragment())
            .commit()
    }
}
