package app.keyrequest2

import android.view.View
import org.evteno.acid.KeyRequestCoroutine
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.lansaria.Api
import org.lansaria.keyRequster.Success
import g2.c

internal suspend fun serverKeyRequestCoroutine(activity: MainActivity, email: String) {
    val appContext = activity.getString(R.string.application_context)

    val result = Api.requestKeyFromServer(appContext, email, LOG)

    when (result) {
        is Success -> {
            // The indicator is hidden only on success; on any other result this function leaves it
            // unchanged.
            activity.binding.loadingIndicator.visibility = View.GONE
            MainActivity.keyResponseFailCallback(activity, result)
        }

        // Any other result is passed on to the activity's own key request flow
        else -> {
            with(activity) {
                c(activity, KeyRequestCoroutine(activity, email, null))
            }
        }
    }
}
