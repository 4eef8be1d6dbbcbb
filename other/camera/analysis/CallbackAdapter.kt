/*
 * One adapter implements several callback interfaces, and each override casts the single
 * constructor-supplied target to the type it needs, so only the interface matching the target's
 * real type can be called without a ClassCastException. attachCompleter hands its completer to an
 * OptionsApplier run on the holder's executor. onSuccess moves a processing capture session from
 * SESSION_INITIALIZED to ON_CAPTURE_SESSION_STARTED and replays queued work. The remaining
 * overrides forward their argument to the target.
 */
package camera.analysis

import androidx.camera.core.e_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.core.ImageSource
import camera.core.SessionProcessorSurface
import capturesession.OptionsApplier
import capturesession.ProcessingCaptureSession
import capturesession.ProcessingSession
import chain.Listener
import checks.MappingFactory
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import concurrent.ListenableTask
import futures.Callback
import interop.OptionsHolder
import R.CameraProviderGetter
import tasks.Task
import tasks.Worker
import java.util.ArrayList
import java.util.concurrent.Callable

class CallbackAdapter(private val target: Any) : ImageSource.Listener,
    Callback,
    Worker,
    Listener,
    CallbackToFutureAdapter.Resolver<Any?>{

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>) : Any {
        val holder = target as OptionsHolder
        holder.executor.execute(
            OptionsApplier(
                2,
                holder,
                completer,
            ),
        )
        // The returned string is the label CallbackToFutureAdapter uses when describing the
        // future.
        return "clearCaptureRequestOptions"
    }

    override fun onSuccess(result: Any?) : Any? {
        val processing = target as ProcessingCaptureSession
        val result = result as Void?
        val session = processing.captureSession
        // In any other state the callback changes nothing and just returns null.
        if (processing.state == ProcessingCaptureSession.State.SESSION_INITIALIZED) {
            val surfaces = processing.processorConfig.surfaces
            val surfaceList = ArrayList<SessionProcessorSurface>()
            for (surface in surfaces) {
                MappingFactory.checkArgument(surface is SessionProcessorSurface, "Surface must be SessionProcessorSurface")
                surfaceList.add(surface as SessionProcessorSurface)
            }
            processing.processingSession = ProcessingSession(session, surfaceList)
            DebugLog.debug("ProcessingCaptureSession")
            processing.processor.start()
            // The state moves on only after the processor has started, before queued config and
            // requests are replayed.
            processing.state = ProcessingCaptureSession.State.ON_CAPTURE_SESSION_STARTED
            val sessionConfig = processing.sessionConfig
            // A session config stored before the session started is applied now.
            if (sessionConfig != null) {
                processing.applySessionConfig(sessionConfig)
            }
            if (processing.pendingRequests != null) {
                processing.issuePendingRequests(processing.pendingRequests)
                // Clearing the queue after issuing it keeps those requests from being sent twice.
                processing.pendingRequests = null
            }
        }
        return null
    }

    override fun call(task: Task) : Any? {
        return CrashlyticsWorker.a(target as Callable<*>, task)
    }

    override fun apply(input: Any?) : ListenableTask {
        val getter = target as CameraProviderGetter
        return getter.invoke(input) as ListenableTask
    }

    override fun onCaptureCompleted(source: ImageSource) {
        val imageReader = target as e_2
        synchronized(imageReader.a) { imageReader.c++ }
        imageReader.m(source)
    }
}
