package app.keyrequest2

import android.widget.CompoundButton
import org.evteno.acid.SettingsActivity

/**
 * Switching on starts the location permission chain, which enables screen-on access once it is
 * granted; switching off disables it at once.
 */
class ScreenOnCheckedListener(private val activity: SettingsActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) activity.checkLocationPermissions() else activity.requestScreenOnAccess(false)
    }
}
