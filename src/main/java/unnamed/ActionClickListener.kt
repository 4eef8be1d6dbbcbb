package unnamed

import android.view.View
import org.evteno.acid.MainActivity

/**
 * The camera's action, shown once a QR code is found: a tap hands its text to the activity's key
 * request.
 */
class ActionClickListener(private val fragment: CameraFragment, private val mobileQr: String) : View.OnClickListener {

    override fun onClick(view: View) {
        (fragment.activity as MainActivity).handleMobileQr(mobileQr)
    }
}
