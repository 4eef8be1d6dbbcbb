package ui

import android.view.View
import org.evteno.acid.MainActivity

/**
 * The circle's tap while keys are stored: asks the nearest reader for access.
 */
class ReaderClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startAccessRequest()
    }
}
