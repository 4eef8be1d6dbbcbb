package coroutines

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block in the owner's lifecycle scope, so it is cancelled when the owner is destroyed. The
 * scope's main dispatcher is immediate: on the main thread the block runs at once up to its first
 * suspension.
 */
fun LifecycleOwner.runCoroutine(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)
