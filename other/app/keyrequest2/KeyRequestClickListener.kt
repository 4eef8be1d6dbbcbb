/*
 * Shows a new key request dialog on every click, built for the given activity.
 */
package app.keyrequest2

import android.view.View
import org.evteno.acid.MainActivity

class KeyRequestClickListener(
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = KeyRequestDialog(
            activity,
            MenuOptionHandler(activity),
            DialogCloseCallback()
        )
        // The listener is attached before show(), so it is already in place when the dialog first
        // appears.
        dialog.setOnShowListener(DialogShowListener(dialog))
        dialog.show()
    }
}
