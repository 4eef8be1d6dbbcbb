package app.keyremover

import android.content.Context
import app.timekey.ServerKeyService
import keyaccess.KeyRepository

/**
 * Removes a stored key by id; an unknown id changes nothing. With a time key service, a time key
 * is also deactivated on its server.
 */
class KeyRemoverImpl(
    private val context: Context,
    private val serverKeyService: ServerKeyService?
) : KeyRemover {

    override suspend fun removeKey(id: String) {
        KeyRepository.KeyStorageAccess.removeValue(context, id)
        serverKeyService?.deactivateKey(id)
    }
}
