/*
 * RecyclerView adapter showing one row per Key in keysList, labelled with the key's name through a
 * formatted string resource. Rows are bound by index into keysList. Each label gets a
 * KeyClickListener built from this adapter and that index.
 */
package app.wallpaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keyrequest2.ConfirmDeleteDialog
import org.evteno.acid.R
import org.lansaria.access.key.Key

class KeyListAdapter(val keysList: List<Key>,
                     val onItemTap: ConfirmDeleteDialog): RecyclerView.Adapter<KeyListAdapter.KeyViewHolder>(){

    override fun onBindViewHolder(holder: KeyViewHolder, i: Int) {
        // The label is looked up on every bind, because KeyViewHolder holds nothing beyond
        // itemView.
        val keyName = holder.itemView.findViewById<TextView>(R.id.position)
        keyName.text = holder.itemView.context.getString(R.string.key_name, keysList[i].name)
        // A new listener is set on each bind, replacing the one left from the row's previous
        // position.
        keyName.setOnClickListener(KeyClickListener(this, i))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_key, parent, false)
        return KeyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count reads keysList directly, so list changes show only after RecyclerView is
        // notified.
        return keysList.size
    }

    class KeyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    }
}
