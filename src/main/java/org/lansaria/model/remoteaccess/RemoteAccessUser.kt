/*
 * Holds a remote-access account's credentials together with its current token and expiry.
 */
package org.lansaria.model.remoteaccess

data class RemoteAccessUser(
    val email: String,
    val passwd: String,
    val userId: String,
    var token: String = "",
    var expired: Long = 0
) {
    /**
     * Returns a new copy and leaves this instance unchanged.
     */
    fun update(token: String, expired: Long): RemoteAccessUser =
        copy(token = token, expired = expired)
}
