package app.keyrequest2

import android.widget.CompoundButton
import org.evteno.acid.SettingsActivity
import org.lansaria.Api

/** Turns access requests over NFC on or off with the switch. */
class NfcCheckedListener(private val activity: SettingsActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Api.setRequestAccessViaNFCEnabled(isChecked)
    }
}
