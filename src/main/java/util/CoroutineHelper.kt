package util

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.launch
import ui.RequestCoroutine

object CoroutineHelper {

    /**
     * Looks the view with the given id up among the children of view; null when it is missing.
     */
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)

    /**
     * Runs the request in the activity's lifecycle scope, so it ends with the activity.
     */
    fun runRequest(activity: AppCompatActivity, request: RequestCoroutine) {
        activity.lifecycleScope.launch { request.run() }
    }
}
