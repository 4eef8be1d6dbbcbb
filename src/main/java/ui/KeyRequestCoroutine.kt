package ui

import app.keyrequest2.keyCheckCoroutine
import org.evteno.acid.MainActivity

/**
 * Asks the desktop reader for a key over BLE and shows the outcome on the screen (keyCheckCoroutine).
 * The second argument is not read.
 */
class KeyRequestCoroutine(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") link: String?) :
    RequestCoroutine {
    override suspend fun run() = keyCheckCoroutine(activity)
}
