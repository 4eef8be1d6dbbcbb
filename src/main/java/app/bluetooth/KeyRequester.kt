package app.bluetooth

import org.lansaria.keyRequster.RequestKeyFromDesktopReaderState

/** Asks a desktop reader for a key and stores the key it hands over. */
interface KeyRequester {
    /** [isDefault]: the received key becomes the default key. */
    suspend fun requestKey(isDefault: Boolean): RequestKeyFromDesktopReaderState
}
