package camera.analysis

import org.evteno.acid.R
import unnamed.ActionClickListener
import unnamed.CameraFragment

class DeferredTask(
    private val type: Int,
    private val target: Any?,
    private val res: Any?,
) : Runnable {
    override fun run() {
        // type chooses both the cast of target and res and the action taken; 2 is the only type
        // posted here.
        when (type) {
            2 -> {
                val target = target as CameraFragment

                // A detection that arrives after the camera's view is gone is dropped.
                val binding = target.binding ?: return
                val mobileQr = res as String
                // A blank QR text dims the action text to half alpha and removes its click
                // listener, so a tap does nothing.
                if (mobileQr.isNotBlank()) {
                    binding.actionText.setAlpha(1f)
                    binding.background.setBackgroundResource(R.drawable.bg_action_on)
                    val action = target.requireContext().resources.getString(R.string.title_action_request_key)
                    binding.actionText.setText(action)
                    binding.actionText.setOnClickListener(ActionClickListener(target, mobileQr))
                }
                else {
                    binding.actionText.setAlpha(0.5f)
                    binding.background.setBackgroundResource(R.drawable.bg_action_off)
                    binding.actionText.setOnClickListener(null)
                }
            }
        }
    }

}
