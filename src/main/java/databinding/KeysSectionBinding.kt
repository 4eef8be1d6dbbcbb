/*
 * Wraps an already inflated keys_section view and finds its three buttons, container and key list
 * once, so callers use fields instead of lookups; bind is the only way to build it because the
 * constructor is private.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import org.evteno.acid.R

/** Views of keys_section, the part of settings that it includes. */
class KeysSectionBinding private constructor(
    private val rootView: LinearLayout,
    val firstButton: Button,
    val secondButton: Button,
    val thirdButton: Button,
    val container: LinearLayout,
    val keyList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Throws a ClassCastException when view is not a LinearLayout, and a NullPointerException
         * from !! when any of the five ids is missing, so a layout change fails here at binding
         * time.
         */
        @JvmStatic
        fun bind(view: View): KeysSectionBinding = KeysSectionBinding(
            view as LinearLayout,
            view.findViewById<Button>(R.id.first_button)!!,
            view.findViewById<Button>(R.id.second_button)!!,
            view.findViewById<Button>(R.id.third_button)!!,
            view.findViewById<LinearLayout>(R.id.container)!!,
            view.findViewById<RecyclerView>(R.id.key_list)!!,
        )
    }
}
