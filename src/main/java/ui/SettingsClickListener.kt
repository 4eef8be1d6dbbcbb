package ui

import android.content.Intent
import android.view.View
import org.evteno.acid.MainActivity
import org.evteno.acid.SettingsActivity

/**
 * The settings icon's tap: opens the settings without the key list.
 */
class SettingsClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }
}
