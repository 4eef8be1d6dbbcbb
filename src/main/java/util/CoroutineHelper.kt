package util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ui.RequestCoroutine

object CoroutineHelper {

    /**
     * Runs the request in the activity's lifecycle scope, so it ends with the activity.
     */
    fun runRequest(activity: AppCompatActivity, request: RequestCoroutine) {
        activity.lifecycleScope.launch { request.run() }
    }
}
