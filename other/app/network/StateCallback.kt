/*
 * Per-listener connectivity callback that reports any capability change as ConnectedState and a
 * lost network as DisconnectedState(7).
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.logging.Logger

class StateCallback(private val listener : StateListener): ConnectivityManager.NetworkCallback(){

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        Logger.get()
        // Unlike NetworkStateMonitor, no NetworkRequest is consulted, so every capability change
        // counts as connected.
        listener.invoke(NetworkState.ConnectedState)
    }

    override fun onLost(network: Network) {
        Logger.get()
        listener.invoke(NetworkState.DisconnectedState(7))
    }
}
