package ui

import android.content.Intent
import android.view.View
import app.keyrequest2.KeyRequestScope
import org.evteno.acid.MainActivity
import org.evteno.acid.SettingsActivity

/**
 * The settings icon's long tap: opens the settings with the key list, which SettingsActivity shows
 * only for an intent with an action and MODE EXTENDED.
 */
class KeyListLongClickListener(private val activity: MainActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("MODE", KeyRequestScope.EXTENDED)
        activity.startActivity(intent)
        return true
    }
}
