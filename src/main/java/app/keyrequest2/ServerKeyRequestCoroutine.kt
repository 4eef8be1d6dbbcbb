package app.keyrequest2

import android.view.View
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.lansaria.Api
import org.lansaria.keyRequster.Success

internal suspend fun serverKeyRequestCoroutine(activity: MainActivity, mobileQr: String) {
    val serverAddress = activity.getString(R.string.application_context)

    val result = Api.requestKeyFromServer(serverAddress, mobileQr, LogConfig.logger)

    when (result) {
        is Success -> {
            // The indicator is hidden here on success; on any other result the activity's result
            // handler hides it.
            activity.binding.progressBar.visibility = View.GONE
            MainActivity.handleKeyResult(activity, result)
        }

        // Any other result is shown as a denial by the activity's result handler
        else -> {
            MainActivity.handleKeyResult(activity, result)
        }
    }
}
