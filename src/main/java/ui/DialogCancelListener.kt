package ui

import android.content.DialogInterface

/**
 * A dialog button that only closes the dialog. One shared instance serves every dialog.
 */
class DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        val instance = DialogCancelListener()
    }
}
