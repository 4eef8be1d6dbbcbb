package camera.analysis

import android.hardware.camera2.CameraCaptureSession
import androidx.camera.core.ImageCaptureException
import app.util.CameraXTrace
import camera.core.ImageSource
import camera.session.SessionCallbackHolder
import checks.MappingFactory
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import imagecapture.PendingCapture
import unnamed.ActionClickListener
import unnamed.CameraFragment

class DeferredTask(
    private val type: Int,
    private val target: Any?,
    private val res: Any?,
) : Runnable {
    override fun run() {
        // type chooses both the cast of target and res and the action taken. Any value other than
        // 0 to 3 is treated as a session close.
        when (type) {
            0 -> {
                var target: CameraCaptureResult = (this.target as CameraCaptureResult)
                (res as ImageSource.Listener).onCaptureCompleted(target)
            }
            3 -> {
                CrashlyticsCore.d(target as CrashlyticsCore, res as String?)
            }
            2 -> {
                val target = target as CameraFragment

                val binding = target.binding!!
                val scanUrl = res as String
                // A blank URL dims the action text to half alpha and removes its click listener,
                // so a tap does nothing.
                if (scanUrl.isNotBlank()) {
                    binding.actionText.setAlpha(1f)
                    binding.background.setBackgroundResource(2131165346)
                    val action = target.requireContext().resources.getString(2131755272)
                    binding.actionText.setText(action)
                    binding.actionText.setOnClickListener(ActionClickListener(target, scanUrl))
                }
                else {
                    binding.actionText.setAlpha(0.5f)
                    binding.background.setBackgroundResource(2131165345)
                    binding.actionText.setOnClickListener(null)
                }
            }
            1 -> {
                val pending = target as PendingCapture
                val exception = res as ImageCaptureException
                val state = pending.state
                CameraXTrace.check()
                // A capture that is already finished ignores this error, so a repeated final
                // result is dropped.
                if (state.isFinished ){
                    return
                }
                // The captured-image future must already be done before the error can finish the
                // capture.
                MappingFactory.checkState(
                    state.resultHolder.future.isDone,
                    "onImageCaptured() must be called before onFinalResult()",
                )
                // The state is finished before the error is dispatched on the owner's executor.
                state.finish()
                val owner = state.owner
                CameraXTrace.check()
                owner.executor.execute(CaptureDispatch(owner, exception,1))
            }
            else -> {
                val target = target as SessionCallbackHolder
                val res = res as CameraCaptureSession
                target.callback.onClosed(res)
            }
        }
    }

}
