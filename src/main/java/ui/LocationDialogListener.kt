package ui

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import org.evteno.acid.MainActivity

/**
 * The location-mode dialog's positive button: opens the location settings. Their result comes back
 * to onActivityResult with requestCode, which continues that code's step.
 */
class LocationDialogListener(private val activity: MainActivity, private val requestCode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
