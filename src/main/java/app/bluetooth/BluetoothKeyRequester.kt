package app.bluetooth

import accessrequest.ReaderLink
import android.content.Context
import keyaccess.KeyRepository
import kotlinx.coroutines.suspendCancellableCoroutine
import org.lansaria.access.key.PersonalKey
import org.lansaria.keyRequster.RequestKeyFromDesktopReaderState
import java.util.UUID
import kotlin.coroutines.resume

/**
 * Gets a key from the desktop reader over BLE (service [KEY_SERVICE]). The reader greets with
 * [HELLO], the phone asks with [HELLO], and the reader answers [KEY] followed by the mobile id
 * (UTF-8), [NO_KEY_LEFT] or [NO_MASTER_CARD]. The key is stored as a [PersonalKey].
 */
class BluetoothKeyRequester(private val context: Context) : KeyRequester {

    override suspend fun requestKey(isDefault: Boolean): RequestKeyFromDesktopReaderState =
        suspendCancellableCoroutine { continuation ->
            var state = RequestKeyFromDesktopReaderState.Unknown
            val link = ReaderLink(context, KEY_SERVICE, {}, { message ->
                when (message.firstOrNull()) {
                    HELLO -> byteArrayOf(HELLO)
                    KEY -> {
                        val key = PersonalKey(mobileId = String(message, 1, message.size - 1, Charsets.UTF_8), isDefault = isDefault)
                        KeyRepository.KeyStorageAccess.saveValue(context, key.id, key.formSaveValue())
                        state = RequestKeyFromDesktopReaderState.Success
                        null
                    }
                    NO_KEY_LEFT -> {
                        state = RequestKeyFromDesktopReaderState.NoKeyLeft
                        null
                    }
                    NO_MASTER_CARD -> {
                        state = RequestKeyFromDesktopReaderState.NoMasterCard
                        null
                    }
                    else -> null
                }
            }, { failed ->
                continuation.resume(if (failed) RequestKeyFromDesktopReaderState.Unknown else state)
            })
            if (!link.start()) continuation.resume(RequestKeyFromDesktopReaderState.BluetoothPowerOff)
        }

    companion object {
        /** The desktop reader's GATT service, in its advertisement. */
        val KEY_SERVICE: UUID = UUID.fromString("6c5a0100-3f1e-4b8a-9d2c-1a7e5b0c4d21")

        const val HELLO: Byte = 0x20
        const val KEY: Byte = 0x21
        const val NO_KEY_LEFT: Byte = 0x22
        const val NO_MASTER_CARD: Byte = 0x23
    }
}
