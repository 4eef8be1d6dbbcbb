/*
 * Shows a dialog asking whether to delete the key at a given list position. Only the positive
 * button, through DeleteKeyClickListener, removes it from the shared keys list and refreshes the
 * adapter; cancel just closes the dialog.
 */
package app.keyrequest2

import androidx.appcompat.app.AlertDialog
import app.wallpaper.KeyListAdapter
import org.evteno.acid.R
import org.evteno.acid.SettingsActivity
import org.lansaria.access.key.Key

class ConfirmDeleteDialog(
    private val activity: SettingsActivity,
    private val keys: MutableList<Key>
) : Function2<KeyListAdapter, Int, Unit> {

    override operator fun invoke(adapter: KeyListAdapter, position: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.delete_this_key)
        builder.setPositiveButton(android.R.string.yes, DeleteKeyClickListener(activity, keys, position, adapter))
        builder.setNegativeButton(android.R.string.cancel, CancelClickListener())
        builder.create().show()
    }
}
