/*
 * Delegates every TimeKeyWebService call to a client for the current base URL. It keeps one client
 * per URL it has seen, so switching back to a URL reuses that client. The constructor calls
 * updateBaseUrl, so a client exists for the initial URL before any call is made.
 */
package org.lansaria.timeKey.webService

import org.lansaria.keyRequster.qrCode.webService.Response

class MutableTimeKeyWebService(private var baseUrl: String) :
    TimeKeyWebService {
    private val timeKeyWebServicesMap: MutableMap<String, TimeKeyWebService> = HashMap()

    /**
     * Looked up on every call, so a call made after updateBaseUrl goes to the new URL. The lookup
     * finds a client as long as baseUrl changes only through updateBaseUrl.
     */
    private val timeKeyWebService: TimeKeyWebService
        get() = requireNotNull(timeKeyWebServicesMap[baseUrl])


    init {
        updateBaseUrl(baseUrl)
    }

    override suspend fun activateKey(actionOnKeyBody: ActionOnKeyBody): Response<Boolean> =
        timeKeyWebService.activateKey(actionOnKeyBody)


    override suspend fun confirmActivation(actionOnKeyBody: ActionOnKeyBody): Response<Boolean> =
        timeKeyWebService.confirmActivation(actionOnKeyBody)


    override suspend fun deactivateKey(actionOnKeyBody: ActionOnKeyBody): Response<Boolean> =
        timeKeyWebService.deactivateKey(actionOnKeyBody)


    override suspend fun updateTokenOnServer(oldToken: String, newToken: String) =
        timeKeyWebService.updateTokenOnServer(oldToken, newToken)


    override suspend fun synchronizeKeys(token: String): Response<Map<String, Any>> =
        timeKeyWebService.synchronizeKeys(token)


    fun updateBaseUrl(baseUrl: String){
        this.baseUrl = baseUrl
        // A client is created once per URL and is never removed from the map.
        if(!timeKeyWebServicesMap.containsKey(baseUrl)){
            timeKeyWebServicesMap[baseUrl] = TimeKeyWebService.create(baseUrl)
        }
    }
}
