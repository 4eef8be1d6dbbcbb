/*
 * Holds the permission screen's views, all passed in through the constructor rather than inflated
 * here.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of permission_layout; PermissionFragment builds this by hand. */
class PermissionLayoutBinding(
    private val rootView: ConstraintLayout,
    val grantButton: TextView,
    val settingsButton: TextView,
    val infoView: View,
) : ViewBinding {
    /**
     * Returns the rootView given at construction, typed as ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
