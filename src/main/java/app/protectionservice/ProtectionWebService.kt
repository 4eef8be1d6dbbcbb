package app.protectionservice

/**
 * The protection server's address; updateBaseUrl replaces it.
 */
class ProtectionWebService(var baseUrl: String) {

    fun updateBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }
}
