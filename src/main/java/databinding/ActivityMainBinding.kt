/*
 * Holds the main screen's views as fields, so callers reach each one directly; it only keeps the
 * references it is given and checks none of them.
 */
package databinding

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of main_layout; MainActivity looks them up and builds this by hand. */
class ActivityMainBinding(
    private val rootView: ConstraintLayout,
    val circleText: TextView,
    val innerCircle: ImageView,
    val mainLayout: ConstraintLayout,
    val outerCircle: ImageView,
    val progressBar: ProgressBar,
    val settingsView: ImageView,
    val statusText: TextView,
    val toolbarImage: ImageView,
) : ViewBinding {
    /**
     * Returns the rootView passed in, which no public field exposes; ViewBinding users attach this
     * view.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
