/*
 * Asks the standby server for a key, using the host from resources and the given link, and then
 * hides the progress bar. The type of the result picks the UI outcome. ApiError and ServerError
 * show the API error message, and Rejected shows the request error message. Each of those three
 * turns the status red, detaches the action button's listener, clears the message text and resets
 * the activity two seconds later. Success clears the key text and hands control to onKeySuccess.
 */
package org.evteno.acid

import android.os.Handler
import android.os.Looper
import android.view.View
import app.keyrequest2.LogConfig
import org.lansaria.Api
import org.lansaria.keyRequster.ApiError
import org.lansaria.keyRequster.Rejected
import org.lansaria.keyRequster.ServerError
import org.lansaria.keyRequster.Success

class KeyRequestCoroutine(private val activity: MainActivity, private val link: String) {
    suspend fun run() {
        val host = activity.getString(R.string.iam_host)
        // The call suspends until the server answers, and the progress bar is hidden only after it
        // returns.
        val result = Api.requestKeyFromStandbyServer(host, link, LogConfig.logger)
        activity.binding.progressBar.visibility = View.GONE

        if (result is ApiError) {
            activity.setStatus(MainActivity.MessageStatus.StatusColor.RED)
            activity.setMessage(R.string.message_api_error)
            //disable onclick listener
            activity.binding.actionButton.setOnClickListener(null)
            activity.binding.messageText.setText("")
            // Posting to the main looper makes the delayed reset run on the UI thread, whichever
            // thread resumed the coroutine.
            Handler(Looper.getMainLooper()).postDelayed(
                { activity.resetState() },
                2000
            )
        } else if (result is ServerError) {
            activity.setStatus(MainActivity.MessageStatus.StatusColor.RED)
            activity.setMessage(R.string.message_api_error)
            //disable onclick listener
            activity.binding.actionButton.setOnClickListener(null)
            activity.binding.messageText.setText("")
            Handler(Looper.getMainLooper()).postDelayed(
                { activity.resetState() },
                2000
            )
        } else if (result is Rejected) {
            activity.setStatus(MainActivity.MessageStatus.StatusColor.RED)
            activity.setMessage(R.string.message_request_error)
            //disable onclick listener
            activity.binding.actionButton.setOnClickListener(null)
            activity.binding.messageText.setText("")
            Handler(Looper.getMainLooper()).postDelayed(
                { activity.resetState() },
                2000
            )
        } else if (result is Success) {
            activity.binding.keyText.setText("")
            activity.onKeySuccess()
        }
    }
}
