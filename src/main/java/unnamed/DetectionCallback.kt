/*
 * Passes detections to a UI-thread DeferredTask, but only while the fragment is active.
 */
package unnamed

import camera.analysis.DeferredTask

class DetectionCallback(private val fragment: CameraFragment) : (String) -> Unit {

	override fun invoke(detection: String) {
		if (fragment.active) {
			fragment.requireActivity().runOnUiThread(DeferredTask(2, fragment, detection))
		}
	}
}
