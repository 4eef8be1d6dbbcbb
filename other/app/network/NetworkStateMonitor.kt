/*
 * Fans connectivity changes from one shared callback out to every registered StateListener. Each
 * listener is judged against its own NetworkRequest. Listeners live in the insertion-ordered
 * listeners map, guarded by lock. RemoveListenerAction removes entries under the same lock and
 * unregisters this callback once the map is empty.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.logging.Logger

object NetworkStateMonitor: ConnectivityManager.NetworkCallback() {
    val lock: Any = Any()
    val listeners = LinkedHashMap<StateListener, NetworkRequest>()

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        Logger.get()
        // Copy the entries under the lock, then call listeners outside it, so a listener can
        // change the map during the loop without breaking iteration.
        val entries = synchronized(lock) {
            listeners.entries.toList()
        }
        for ((listener, networkRequest) in entries) {
            listener.invoke(
                if (networkRequest.canBeSatisfiedBy(networkCapabilities)) {
                    NetworkState.ConnectedState
                } else {
                    NetworkState.DisconnectedState(7)
                }
            )
        }
    }

    override fun onLost(network: Network) {
        Logger.get()
        val keys = synchronized(lock) {
            listeners.keys.toList()
        }
        for (listener in keys) {
            listener.invoke(
                NetworkState.DisconnectedState(7)
            )
        }
    }

}
