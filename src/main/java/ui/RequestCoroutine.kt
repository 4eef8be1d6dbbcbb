package ui

/**
 * A request that runs on the screen's coroutine scope; CoroutineHelper.runRequest starts it.
 */
interface RequestCoroutine {
    suspend fun run()
}
