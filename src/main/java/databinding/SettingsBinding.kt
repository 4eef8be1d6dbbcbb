/*
 * Inflates the settings layout and collects its views, binding the nested keys section through
 * KeysSectionBinding, so one object reaches both layouts' views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import org.evteno.acid.R

/** Views of the settings layout. */
class SettingsBinding private constructor(
    private val rootView: LinearLayout,
    val imageBack: ImageView,
    val keysSection: KeysSectionBinding,
    val screenOnSwitch: SwitchCompat,
    val nfcLabel: TextView,
    val nfcSwitch: SwitchCompat,
    val tvPrivacyPolicy: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsBinding {
            // Inflated unattached, with no parent; the cast throws unless the layout's root is a
            // LinearLayout.
            val view = inflater.inflate(R.layout.settings, null, false) as LinearLayout
            // The keys_section view is found first and handed to KeysSectionBinding.bind, which
            // needs it to be a LinearLayout holding its own five ids; a missing id in either
            // layout throws while this binding is built.
            return SettingsBinding(
                view,
                view.findViewById<ImageView>(R.id.image_back)!!,
                KeysSectionBinding.bind(view.findViewById<View>(R.id.keys_section)!!),
                view.findViewById<SwitchCompat>(R.id.screen_on_switch)!!,
                view.findViewById<TextView>(R.id.nfc_label)!!,
                view.findViewById<SwitchCompat>(R.id.nfc_switch)!!,
                view.findViewById<TextView>(R.id.tv_privacy_policy)!!,
            )
        }
    }
}
