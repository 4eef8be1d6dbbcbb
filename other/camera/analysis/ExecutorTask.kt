/*
 * Resolves a CallbackToFutureAdapter future in one of two modes chosen by the constructor. Type 0
 * stores the completer in the caller's AtomicReference so the caller can settle it later. Type 1
 * submits the callback to the executor as a CancellableTask. That task shares an AtomicBoolean
 * with a cancellation listener.
 */
package camera.analysis

import androidx.concurrent.futures.CallbackToFutureAdapter
import futures.CancelListener
import work.CancellableTask
import work.DirectExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ExecutorTask private constructor(
    private val type: Int,
    private val target: Any,
    private val res: Any,
) : CallbackToFutureAdapter.Resolver<Any?>  {

    constructor(executor: ExecutorService, callback: () -> Unit) : this(1, executor, callback)
    constructor(reference: AtomicReference<CallbackToFutureAdapter.Completer<*>>, tag: String) : this(0, reference, tag)
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>) : Any? {
        when (type) {
            0 ->{
                (target as AtomicReference<CallbackToFutureAdapter.Completer<*>>)
                    .set(completer as CallbackToFutureAdapter.Completer<*>)
                // The label is the tag joined with "-cancellation".
                return TextJoiner.join(StringBuilder(), (res as String), "-cancellation")
            }
            else -> {
                val cancelled = AtomicBoolean(false)
                // DirectExecutor runs the listener on whichever thread cancels the future; it and
                // the task hold the same flag.
                completer.addCancellationListener(
                    CancelListener(2, cancelled),
                    DirectExecutor
                )

                val task = CancellableTask(
                    cancelled, completer, (res as () -> Unit)
                )
                (target as ExecutorService).execute(task)
                // Type 1 returns Unit as its label.
                return Unit
            }
        }
    }
}
