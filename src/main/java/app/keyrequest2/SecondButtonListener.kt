package app.keyrequest2

import android.view.View
import org.evteno.acid.SettingsActivity
import ui.RequestKeyOption

/** Returns to the main screen, which opens the QR scan (MODE QR) on resume. */
class SecondButtonListener(private val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(mainScreen(activity, RequestKeyOption.QR))
    }
}
