package app.keyrequest2

import android.content.Intent
import android.view.View
import org.evteno.acid.SettingsActivity

/** Opens settings again with the key list (an action and MODE EXTENDED) in place of this one. */
class ThirdButtonListener(private val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("MODE", KeyRequestScope.EXTENDED)
        activity.startActivity(intent)
        activity.finish()
    }
}
