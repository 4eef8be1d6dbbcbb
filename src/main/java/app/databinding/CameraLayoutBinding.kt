package app.databinding

import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of camera_layout; CameraFragment builds this by hand. */
class CameraLayoutBinding(
    private val rootView: ConstraintLayout,
    val previewView: PreviewView,
    val overlay: View,
    val captureButton: TextView,
    val actionText: TextView,
) : ViewBinding {
    /** The camera action's background is the action text's own view. */
    val background: View get() = actionText

    override fun getRoot(): ConstraintLayout = rootView
}
