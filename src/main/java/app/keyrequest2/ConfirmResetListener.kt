package app.keyrequest2

import android.content.DialogInterface
import org.evteno.acid.SettingsActivity

/** Confirms the reset of screen-on access after a refused permission. */
class ConfirmResetListener(private val activity: SettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.resetAccessToggle()
    }
}
