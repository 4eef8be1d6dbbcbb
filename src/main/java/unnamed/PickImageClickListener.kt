/*
 * Opens the image-only media picker through MainActivity's launcher; nothing happens when the host
 * activity is not MainActivity or the launcher is null.
 */
package unnamed

import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import org.evteno.acid.MainActivity

class PickImageClickListener(private val fragment: CameraFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        (fragment.activity as? MainActivity)?.imagePickerLauncher?.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
    }
}
