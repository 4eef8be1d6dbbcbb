package app.keyrequest2

import android.content.DialogInterface

/** Closes the permission dialog. */
class CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
