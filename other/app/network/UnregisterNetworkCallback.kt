/*
 * Unregisters a StateCallback, but only while the shared Ref.BooleanRef flag says it is
 * registered.
 */
package app.network

import android.net.ConnectivityManager
import kotlin.jvm.internal.Ref
import app.logging.Logger

class UnregisterNetworkCallback(
                                private val registered: Ref.BooleanRef,
                                private val connectivityManager: ConnectivityManager,
                                private val callback: StateCallback): ()-> Unit{

    override fun invoke() {
        // The flag is read at call time, not at construction, so a registration recorded later is
        // still seen.
        if (registered.element) {
            Logger.get()
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }
}
