package ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import org.evteno.acid.MainActivity

/**
 * The refused-permission dialog's positive button: opens the app's page in the system settings,
 * where the permissions can be granted.
 */
class OpenSettingsListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
