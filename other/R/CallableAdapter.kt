/*
 * Wraps one target that is used in two ways. apply casts it to CameraXSetup and invokes it, while
 * then casts it to Callable and hands it with the task to CrashlyticsWorker.f. A target of the
 * wrong type throws ClassCastException.
 */
package R

import camera.analysis.ContextProvider
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import java.util.concurrent.Callable
import mapping.MapFunction
import tasks.TaskContinuation
import tasks.TaskHandle

class CallableAdapter(@JvmField val target: Any) : MapFunction<ContextProvider, CameraXProvider>,
    TaskContinuation<Any?, Any?> {

    override fun apply(input: ContextProvider): CameraXProvider = (target as CameraXSetup).invoke(input)

    @Throws(Exception::class)
    override fun then(task: TaskHandle<Any?>): Any? = CrashlyticsWorker.f(target as Callable<*>, task)
}
