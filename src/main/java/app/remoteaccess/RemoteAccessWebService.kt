package app.remoteaccess

import android.content.Context

/**
 * The remote access server's address; updateBaseUrl replaces it.
 */
class RemoteAccessWebService(val context: Context, var baseUrl: String) {

    fun updateBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }
}
