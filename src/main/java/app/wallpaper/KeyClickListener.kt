package app.wallpaper

import android.view.View

/** Hands a tap on the key at position to the adapter's onItemTap. */
class KeyClickListener(private val adapter: KeyListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onItemTap(adapter, position)
    }
}
