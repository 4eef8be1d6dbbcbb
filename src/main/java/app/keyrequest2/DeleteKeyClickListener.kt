/*
 * On confirmation, removes the key at the captured position from the server through Api, then from
 * the local list and the adapter. When Api reports no keys left, it tells the activity to remove
 * all keys.
 */
package app.keyrequest2

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.wallpaper.KeyListAdapter
import kotlinx.coroutines.launch
import org.evteno.acid.SettingsActivity
import org.lansaria.Api
import org.lansaria.access.key.Key

class DeleteKeyClickListener(
    private val activity: SettingsActivity,
    private val keys: MutableList<Key>,
    private val position: Int,
    private val adapter: KeyListAdapter
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch {
            val id: String = keys[position].id
            Api.removeKey(id)
        }
        // The local list and adapter change at once, without waiting for the launched removal call
        // to finish.
        keys.removeAt(position)
        adapter.notifyDataSetChanged()
        if (Api.getKeys().isEmpty()) {
            activity.removeAllKeys()
       }
    }
}
