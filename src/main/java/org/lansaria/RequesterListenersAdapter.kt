/*
 * Adapts the Api's RequestAccessListener to the ResultListener that access requests report to,
 * passing started straight on and mapping each result.
 */
package org.lansaria

import accesspoint.AccessPoint
import requestlistener.ResultListener

/** Turns the library's AccessResult into the screen's RequestAccessResult. */
class RequesterListenersAdapter(private val listener: Api.RequestAccessListener) : ResultListener {

    override fun started() = listener.started()

    /**
     * RequestAccessListener has no counterpart for found, so it is dropped.
     */
    override fun found() {}

    /**
     * The when has no else branch, so a constant added to AccessResult stops this compiling until
     * it is mapped.
     */
    override fun result(result: AccessPoint.AccessResult) = listener.result(
        when (result) {
            AccessPoint.AccessResult.GRANTED -> Api.RequestAccessResult.Granted
            AccessPoint.AccessResult.ACCEPTED -> Api.RequestAccessResult.Accepted
            AccessPoint.AccessResult.DENIED -> Api.RequestAccessResult.Denied
            AccessPoint.AccessResult.EMPTY -> Api.RequestAccessResult.NoAccessKeyForReader
            AccessPoint.AccessResult.UNIDENTIFIED -> Api.RequestAccessResult.Unidentified
            AccessPoint.AccessResult.BLUETOOTH_OFF -> Api.RequestAccessResult.BluetoothPowerOff
            // ERROR and UNKNOWN both become Error, so the listener cannot tell them apart.
            AccessPoint.AccessResult.ERROR, AccessPoint.AccessResult.UNKNOWN -> Api.RequestAccessResult.Error
        }
    )
}
