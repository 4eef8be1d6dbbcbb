package ui

import android.view.View
import org.evteno.acid.MainActivity

/**
 * Hides the system bars again whenever they come back.
 */
@Suppress("DEPRECATION")
class SystemUiListener(private val activity: MainActivity) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        activity.hideSystemUi()
    }
}
