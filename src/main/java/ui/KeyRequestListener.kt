package ui

import android.view.View
import org.evteno.acid.MainActivity

/**
 * The circle's tap without keys: asks the desktop reader for a key. kind marks the caller.
 */
class KeyRequestListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startKeyRequest()
    }
}
