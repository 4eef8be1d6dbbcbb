package app.keyrequest2

import android.content.Intent
import android.view.View
import org.evteno.acid.MainActivity
import org.evteno.acid.SettingsActivity
import ui.RequestKeyOption

/**
 * Returns to the main screen, which starts a key request to the desktop reader (MODE BLE) on
 * resume.
 */
class FirstButtonListener(private val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(mainScreen(activity, RequestKeyOption.BLE))
    }
}

/** The main screen brought back on top (onNewIntent) with the given MODE. */
internal fun mainScreen(activity: SettingsActivity, mode: RequestKeyOption): Intent =
    Intent(activity, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .putExtra("MODE", mode)
