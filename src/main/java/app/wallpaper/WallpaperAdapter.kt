/*
 * ListView adapter for wallpaper image resources. It builds one row per position, caches it, and
 * marks the stored selection with a checkmark. The selected image id comes from shared preferences
 * under IMAGE_LINK. A value of 0 means no choice, and then the first row is checked. The adapter
 * registers in EventBus under RELOAD_VIEW, so reload can re-read the preference and update the
 * checkmarks on cached rows. WallpaperClickListener uses images, context and selectedView to open
 * a preview and clear the previous checkmark.
 */
package app.wallpaper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import app.eventbus.EventBus
import app.eventbus.EventKey
import app.reload.ReloadListener
import org.evteno.acid.R

class WallpaperAdapter(val context: Context, val images: ArrayList<Int>):BaseAdapter(), ReloadListener{
    /**
     * New rows are appended, so the list is indexed in the order getView first built them.
     */
    private val views:MutableList<View> = ArrayList()
    private var selectedImage:Int = context.getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE)
        .getInt("IMAGE_LINK", 0)

    /**
     * Row last marked as checked; WallpaperClickListener hides its checkmark after a tap.
     */
    var selectedView:View? = null
    init {
        EventBus.listeners[EventKey.RELOAD_VIEW] = this
    }

    override fun reload() {
        selectedImage = context.getSharedPreferences("evtenoPreferences", Context.MODE_PRIVATE)
            .getInt("IMAGE_LINK", 0)
        // With no stored choice, the first cached row becomes selectedView.
        if (selectedImage == 0 && views.isNotEmpty()){
            selectedView = views[0]
            selectedView!!.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
        }
        // Only positions that already have a cached row are updated; rows built later get their
        // checkmark from getView.
        for (i in 0 until images.size){
            if (i < views.size){
                // With no stored choice the first row stays checked, as getView checks it.
                if (images[i] == selectedImage || (i == 0 && selectedImage == 0)){
                    if (views.size > i) {
                        views[i].findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
                    }
                }else{
                    views[i].findViewById<ImageView>(R.id.checkmark).visibility = View.GONE
                }
            }
        }
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun getItem(position: Int): Any? {
        // No item object or stable id is exposed; rows are reached through images by position.
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Cached rows are returned as they are and convertView is ignored, so each position keeps
        // its own view and click listener.
        if (position < views.size){
            return views[position]
        }
        val view =  LayoutInflater.from(context).inflate(R.layout.list_item_wallpaper, parent, false)
        val button = view.findViewById<ImageButton>(R.id.wallpaper)
        button.setImageResource(images[position])
        button.setOnClickListener(WallpaperClickListener(view, this, position))
        // A stored 0 checks position 0. A stored value equal to images[3] checks row 3 and makes
        // it selectedView.
        if (position == 0 && selectedImage == 0){
            selectedView = view
            selectedView!!.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
        }else if (images[position] == selectedImage) {
            selectedView = view
            selectedView!!.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
        }
        views.add(view)
        return view
    }
}
