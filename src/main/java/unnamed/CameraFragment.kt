/*
 * Hosts a live camera screen that scans frames for QR codes. onCreateView checks the layout and
 * stores the binding. onViewCreated creates a single-thread analysis executor, shows the preview
 * and capture button, and schedules CameraBindTask on the main thread once the camera provider is
 * ready. Detections go to DetectionCallback, which reads active. onDestroyView shuts the executor
 * down and clears the binding.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.databinding.CameraLayoutBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.evteno.acid.R

class CameraFragment : Fragment() {

	/**
	 * Created for each view in onViewCreated, so onDestroyView needs onViewCreated to have run
	 * first, or it throws for an uninitialized property.
	 */
	lateinit var cameraExecutor: ExecutorService
	/**
	 * Public because CameraBindTask reads it; it is null outside the view's lifetime, which the
	 * bind task treats as nothing to bind.
	 */
	var binding: CameraLayoutBinding? = null
	/**
	 * False between onPause and onResume; DetectionCallback drops detections while it is false.
	 */
	var active = true
	/**
	 * Lazy, so the reader is built on the first value access and then shared by the analyzer and
	 * the result callback.
	 */
	val cameraClient = lazy(ClientFactory(0))

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// A single thread runs the analyzer, so frames are handled one at a time.
		cameraExecutor = Executors.newSingleThreadExecutor()

		binding!!.let {
			it.previewView.visibility = View.VISIBLE
			it.overlay.visibility = View.VISIBLE

			it.overlay.background =
				requireContext().getDrawable(R.drawable.img_overlay)
			it.captureButton.visibility = View.VISIBLE
			it.captureButton.setOnClickListener(PickImageClickListener(this))
		}

		// The bind task is posted to the main thread after the provider future completes, so it
		// runs only after this method returns.
		ProcessCameraProvider.getInstance(requireContext()).let {
			it.addListener(
				CameraBindTask(
					0,
					it,
					this
				),
				ContextCompat.getMainExecutor(requireContext())
			)
		}

		// Set before any frame can be analyzed, because binding happens later on the main thread.
		cameraClient.value.onResult = DetectionCallback(this)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.camera_layout, container, false)

		// Remembers the id of the view being looked up, for the error message
		var id = R.id.preview_view
		// Each lookup updates id so the exception names the first missing view; the three frame
		// views are only checked, not kept.
		val previewView = ViewBindings.findChildViewById<PreviewView>(view, id)
		if (previewView != null) {
			id = R.id.overlay
			val overlay = ViewBindings.findChildViewById<View>(view, id)
			if (overlay != null) {
				id = R.id.capture_button
				val captureButton = ViewBindings.findChildViewById<TextView>(view, id)
				if (captureButton != null) {
					id = R.id.action_text
					val textView = ViewBindings.findChildViewById<TextView>(view, id)
					if (textView != null) {
						id = R.id.frame_top
						if (ViewBindings.findChildViewById<View>(view, id) != null) {
							id = R.id.frame_middle
							if (ViewBindings.findChildViewById<View>(view, id) != null) {
								id = R.id.frame_bottom
								if (ViewBindings.findChildViewById<View>(view, id) != null) {
									// The cast assumes a ConstraintLayout root; any other root
									// throws.
									return CameraLayoutBinding(view as ConstraintLayout, previewView, overlay, captureButton, textView).let {
										binding = it

										it.root
									}
								}
							}
						}
					}
				}
			}
		}

		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// The executor stops accepting new analysis work, while tasks already queued still run.
		cameraExecutor.shutdown()

		binding = null
	}

	override fun onPause() {
		super.onPause()

		active = false
	}

	override fun onResume() {
		super.onResume()

		active = true
	}
}
