package app.keyrequest2

import android.content.DialogInterface

/** Closes the delete dialog and keeps the key. */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
