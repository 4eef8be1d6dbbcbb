/*
 * Holds module-wide configuration (context, server addresses, application code) and lazily built
 * web services, and turns them into fresh helper objects on each factory call. initFactory records
 * the settings and then runs the caller's block. Settings must be stored before the matching lazy
 * web service is first read, because each create function requires its address to be non-null.
 * Every non-private factory function reads applicationContext, so it must already be set by
 * initFactory or elsewhere in the module.
 */
package org.lansaria

import android.content.Context
import app.bluetooth.BluetoothKeyRequester
import app.bluetooth.KeyRequester
import app.keyremover.KeyRemover
import app.keyremover.KeyRemoverImpl
import app.keyrequest.KeyRequestFromServer
import app.keyrequest.KeyRequesterImpl
import app.keywatcher.KeyWatcher
import app.protection.ProtectionManager
import app.protection.ProtectionManagerImpl
import app.protection.ProtectionManagerMock
import app.protectionservice.ProtectionWebService
import app.push.PushManager
import app.push.PushManagerImpl
import app.pushaction.PushActionFactory
import app.teltenix.QrFormatValidator
import app.teltenix.QrValidator
import app.remoteaccess.RemoteAccessWebService
import app.timekey.ServerKeyService
import app.timekey.TimeKeyManagerImpl
import app.timekeyvalidation.TimeKeyValidator
import org.lansaria.access.key.TimeKey
import org.lansaria.keyRequster.qrCode.webService.simpleKey.SimpleKeyWebService
import org.lansaria.timeKey.webService.MutableTimeKeyWebService

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException; the internal
 * setter limits assignment to this module.
 */
lateinit var applicationContext: Context
    internal set

/**
 * Write-once in practice: initFactory throws if a different non-null address is passed later.
 */
internal var permanentKeyServerAddress: String? = null

internal var permanentKeyStandbyServerAddress: String? = null

internal var applicationCode: String? = null

internal var timeKeyServerUrl: String? =null

private var protectionServerUrl: String? = null

private var remoteAccessServerAddress: String? = null

/**
 * The first read builds the service from timeKeyServerUrl, so it throws if that URL is still null.
 */
internal val timeKeyWebService by lazy { createTimeKeyWebService() }

private val permanentKeyWebService by lazy { createPermanentKeyWebService() }

private val permanentKeyStandbyWebService by lazy { createPermanentKeyStandbyWebService() }

val protectionWebService by lazy { createProtectionWebService() }

val remoteAccessWebService by lazy { createRemoteAccessWebService() }

        /**
         * Initialize factory to create KeyRemover, KeyRequester and QrValidator instances.
         * @param context Application context
         * @param pPermanentKeyServerAddress address of the permanent key server
         * @param pTimeKeyServerUrl url of the time key server
         * @param block You can create your KeyRemover, KeyRequester and QrValidator instances, its result is returned
         */
        fun <T> initFactory(
            context: Context? = null,
            pPermanentKeyServerAddress: String? = null,
            pPermanentKeyStandbyServerAddress: String? = null,
            pApplicationCode: String? = null,
            pTimeKeyServerUrl: String? = null,
            pProtectionServerUrl: String? = null,
            pRemoteAccessServerUrl: String? = null,
            block: () -> T
        ): T {
            // A null context, or one without an application context, leaves the stored context
            // unchanged.
            context?.applicationContext?.let {
                applicationContext = it
            }

            // Passing the same address again is accepted; for example "a" then "a" passes, but "a"
            // then "b" throws. Steps already applied before the throw stay in effect, and the
            // later ones are skipped.
            pPermanentKeyServerAddress?.let {
                if (permanentKeyServerAddress != null && permanentKeyServerAddress != it)
                    throw IllegalStateException("You are not allowed to update server url")
                permanentKeyServerAddress = it
            }

            pPermanentKeyStandbyServerAddress?.let {
                if (permanentKeyStandbyServerAddress != null && permanentKeyStandbyServerAddress != it)
                    throw IllegalStateException("You are not allowed to update server url")
                permanentKeyStandbyServerAddress = it
            }

            // Unlike the addresses, the application code may be replaced on any call.
            pApplicationCode?.let {
                applicationCode = it
            }

            // The URL is stored before timeKeyWebService is read, so a first read here builds the
            // lazy service with the new URL; updateBaseUrl then sets the same value again.
            pTimeKeyServerUrl?.let {
                if (timeKeyServerUrl != it) {
                    timeKeyServerUrl = it
                    timeKeyWebService.updateBaseUrl(it)
                }
            }

            // Stored first for the same reason: createProtectionWebService requires
            // protectionServerUrl to be non-null.
            pProtectionServerUrl?.let {
                if (protectionServerUrl != it)
                {
                    protectionServerUrl = it
                    protectionWebService.updateBaseUrl(it)
                }
            }

            pRemoteAccessServerUrl?.let {
                if (remoteAccessServerAddress != it) {
                    remoteAccessServerAddress = it
                    remoteAccessWebService.updateBaseUrl(it)
                }
            }

            // The block runs only after all given settings are stored, and its result is returned
            // unchanged.
            return block()
        }

        /**
         * KeyRequester instance
         */
        fun qrRequester(): KeyRequestFromServer =
            KeyRequesterImpl(qrValidator(), timeKeyManagerOrNull(), permanentKeyWebService)

        /**
         * Same as qrRequester except it uses the standby web service, which requires the standby
         * address to be set.
         */
        fun qrRequesterFromStandbyServer(): KeyRequestFromServer =
            KeyRequesterImpl(qrValidator(), timeKeyManagerOrNull(), permanentKeyStandbyWebService)

        /**
         * QrValidator instance
         */
        fun qrValidator(): QrValidator = QrFormatValidator()

        /**
         * KeyRemover instance
         */
        fun keyRemover(): KeyRemover =
            KeyRemoverImpl(applicationContext, timeKeyManagerOrNull())

        fun keyRequesterViaBluetooth(): KeyRequester =
            BluetoothKeyRequester(applicationContext)

        /**
         * PushManager instance
         */
        fun pushManager(): PushManager = PushManagerImpl(applicationContext, pushActionFactory())

        /**
         * Builds a new manager on each call. It returns null unless both the application code and
         * the time key URL are set, so callers must handle null.
         */
        fun timeKeyManagerOrNull(): ServerKeyService? =
            if (applicationCode != null && timeKeyServerUrl != null) {
                TimeKeyManagerImpl(applicationContext, requireNotNull(applicationCode), timeKeyWebService, pushManager())
            } else {
                null
            }

        fun keyWatcher(): KeyWatcher =
            KeyWatcher(applicationContext)

        fun pushActionFactory() =
            PushActionFactory(applicationContext)

        /**
         * A non-null URL here means protectionWebService can be built, since it reads the same
         * URL.
         */
        fun protectionManagerOrNull() : ProtectionManager? =
            protectionServerUrl?.let {
                ProtectionManagerImpl(applicationContext, protectionWebService)
            }

        fun protectionManagerOrNullMock() : ProtectionManager? =
            protectionServerUrl?.let {
                ProtectionManagerMock(applicationContext, protectionWebService)
            }

        fun timeKeyValidator(timeKey: TimeKey): TimeKeyValidator =
            TimeKeyValidator(applicationContext, timeKey)

        /**
         * requireNotNull throws IllegalArgumentException when the URL has not been configured.
         */
        private fun createTimeKeyWebService() : MutableTimeKeyWebService =
            MutableTimeKeyWebService(requireNotNull(timeKeyServerUrl))

        private fun createPermanentKeyWebService() : SimpleKeyWebService =
            SimpleKeyWebService.create(requireNotNull(permanentKeyServerAddress))

        private fun createPermanentKeyStandbyWebService() : SimpleKeyWebService =
            SimpleKeyWebService.create(requireNotNull(permanentKeyStandbyServerAddress))

        private fun createProtectionWebService() : ProtectionWebService =
            ProtectionWebService(requireNotNull(protectionServerUrl))

        /**
         * Also needs applicationContext, so it fails if the context is still unassigned.
         */
        private fun createRemoteAccessWebService() : RemoteAccessWebService =
            RemoteAccessWebService(applicationContext, requireNotNull(remoteAccessServerAddress))
