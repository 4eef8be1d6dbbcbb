/*
 * Lets a listener detach itself from NetworkStateMonitor. It removes the listener under the shared
 * lock and, once no listeners remain, unregisters the monitor from the ConnectivityManager.
 */
package app.network

import android.net.ConnectivityManager
import app.logging.Logger

class RemoveListenerAction(
                           private val listener: StateListener,
                           private val connectivityManager: ConnectivityManager,
                           private val callback: NetworkStateMonitor): ()-> Unit{

    override fun invoke() {
        synchronized(NetworkStateMonitor.lock){
            val listeners = NetworkStateMonitor.listeners
            listeners.remove(listener)
            // Checked while still holding the lock, so the emptiness test and the unregister are
            // decided together.
            if (listeners.isEmpty()) {
                Logger.get()
                connectivityManager.unregisterNetworkCallback(callback)
            }
        }
    }
}
