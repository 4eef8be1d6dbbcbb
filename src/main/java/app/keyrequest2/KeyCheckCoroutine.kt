/*
 * Turns a desktop reader key check into a result for MainActivity.handleKeyResult. The reader is
 * asked, on the main dispatcher, only when no keys are stored. If keys already exist, the check
 * counts as rejected.
 */
package app.keyrequest2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.evteno.acid.MainActivity
import org.lansaria.Api
import org.lansaria.keyRequster.ApiError
import org.lansaria.keyRequster.Rejected
import org.lansaria.keyRequster.RequestKeyFromDesktopReaderState
import org.lansaria.keyRequster.Success

internal suspend fun keyCheckCoroutine(activity: MainActivity) {
    val keys = Api.getKeys()

    val state = if (keys.isEmpty()) {
        // trigger async request to reader, then pick up the returned value of the request
        withContext(Dispatchers.Main) {
            Api.requestKeyFromDesktopReader(true)
        }
    } else {
        RequestKeyFromDesktopReaderState.Rejected
    }

    // Every failure state, such as BluetoothPowerOff, becomes an ApiError with null details. For
    // example, stored keys lead to Rejected without any reader request.
    val result = when (state) {
        RequestKeyFromDesktopReaderState.Rejected -> Rejected
        RequestKeyFromDesktopReaderState.NoMasterCard,
        RequestKeyFromDesktopReaderState.BluetoothPowerOff,
        RequestKeyFromDesktopReaderState.NoKeyLeft,
        RequestKeyFromDesktopReaderState.Unknown -> ApiError(null, null)
        RequestKeyFromDesktopReaderState.Success -> Success
    }

    MainActivity.handleKeyResult(activity, result)
}
