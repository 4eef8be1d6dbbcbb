package org.lansaria

import java.util.logging.Logger
import keyaccess.KeyRepository
import keyresult.KeyResult
import nfc.settings.NfcSettingsHandler
import accessrequest.AccessRequests
import keyaccess2.AccessKeyProvider
import org.lansaria.keyRequster.RequestKeyFromDesktopReaderState
import org.lansaria.valvoRio.backgroundValvoRio.RequesterForegroundService
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.keyRequster.MobileQRCheckResult
import org.lansaria.keyRequster.RequestKeyFromServerResult

/**
 * The access library's public calls, through which the app reaches keys, readers and key servers.
 */
object Api {

    /** Receives the outcome of an access request, BLE or NFC. */
    interface RequestAccessListener {
        fun result(result: RequestAccessResult)
        fun started()
    }

    enum class RequestAccessResult {
        Accepted,
        Granted,
        Denied,
        BluetoothPowerOff,
        Error,
        NoAccessKeyForReader,
        Unidentified,
    }

    // --- keys, QR check and key server ---

    /** The stored keys, of every kind. */
    fun getKeys(): List<Key> = KeyRepository.getKeys(applicationContext)

    /** Removes the stored key with this id. */
    suspend fun removeKey(id: String) = keyRemover().removeKey(id)

    /**
     * Valid for a QR code with a key type's prefix, KeyTypeAlreadyExists when a stored key has
     * that type already, Unknown otherwise.
     */
    fun checkMobileQR(qr: String): MobileQRCheckResult {
        val result = qrValidator().checkMobileQr(qr)
        val cleanedUpQr = qr.trim().uppercase()
        return if (result == MobileQRCheckResult.Valid && getKeys().any { it.isKeyPrefix(cleanedUpQr) })
            MobileQRCheckResult.KeyTypeAlreadyExists
        else result
    }

    /**
     * Asks the key server at serverAddress for the key of a mobile QR code. A granted key is stored
     * as a network or company key by the QR's prefix, the default key when it is the first one.
     */
    suspend fun requestKeyFromServer(serverAddress: String, mobileQr: String, logger: Logger?): RequestKeyFromServerResult =
        when (val keyResult = initFactory(pPermanentKeyServerAddress = serverAddress) { qrRequester() }.requestKey(mobileQr, logger)) {
            is KeyResult.Failure -> keyResult.result
            is KeyResult.Accepted -> keyResult.result
            is KeyResult.Granted -> {
                val isDefault = getKeys().isEmpty()
                val key = if (NetworkKey.isNetworkKeyPrefix(keyResult.cleanedQr))
                    NetworkKey(mobileId = keyResult.mobileId, isDefault = isDefault)
                else CompanyKey(mobileId = keyResult.mobileId, isDefault = isDefault)
                KeyRepository.KeyStorageAccess.saveValue(applicationContext, key.id, key.formSaveValue())
                keyResult.result
            }
        }

    // --- access requests over BLE, key from the desktop reader ---

    /** Asks the nearest door reader for access over BLE with the stored key that fits it. */
    fun requestAccess(listener: RequestAccessListener) = AccessRequests.request(
        applicationContext, KeyRepository(applicationContext), RequesterListenersAdapter(listener),
        AccessKeyProvider(applicationContext)
    )

    /** Asks the desktop reader for a key and stores it; isDefault makes it the default key. */
    suspend fun requestKeyFromDesktopReader(isDefault: Boolean): RequestKeyFromDesktopReaderState =
        keyRequesterViaBluetooth().requestKey(isDefault)

    // --- NFC ---

    /** Whether the phone can answer readers as a card: an NFC adapter and host card emulation. */
    fun isRequestAccessViaNFCAvailable(): Boolean =
        NfcSettingsHandler.isNfcHceSupported(applicationContext)

    fun isRequestAccessViaNFCEnabled(): Boolean = KeyRepository(applicationContext).nfcEnabled

    /** Stores the NFC switch and registers or removes the AID to match, keeping the listener. */
    fun setRequestAccessViaNFCEnabled(enabled: Boolean) {
        val settings = KeyRepository(applicationContext)
        settings.nfcEnabled = enabled
        NfcSettingsHandler.applyNfcSettings(
            applicationContext, settings, NfcSettingsHandler.requesterListeners
        )
    }

    /** The listener of NFC sessions' results; null stops reporting them. */
    fun setNfcRequestListener(listener: RequestAccessListener?) {
        if (listener == null) NfcSettingsHandler.requesterListeners = null
        else NfcSettingsHandler.applyNfcSettings(
            applicationContext, KeyRepository(applicationContext), RequesterListenersAdapter(listener)
        )
    }

    // --- access when the screen turns on ---

    /**
     * Turns access requests on screen-on on or off; while on, RequesterForegroundService runs with
     * a notification of this title, text and icon (iconName is looked up first).
     */
    fun requestAccessByScreenOn(enabled: Boolean, title: String, content: String, iconRes: Int, iconName: String) =
        RequesterForegroundService.ForegroundServiceStarter.enable(applicationContext, enabled, title, content, iconRes, iconName)

    fun isRequestAccessByScreenOnEnabled(): Boolean =
        RequesterForegroundService.ForegroundServiceStarter.isEnabled(applicationContext)
}
