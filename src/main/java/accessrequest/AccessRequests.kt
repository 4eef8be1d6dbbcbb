package accessrequest

import accesspoint.AccessPoint
import android.content.Context
import keyaccess.KeyRepository
import keyaccess2.AccessKeyProvider
import requestlistener.ResultListener
import java.util.UUID

/** Access requests at the nearest door reader over Bluetooth LE. */
object AccessRequests {

    /** The door readers' GATT service, in their advertisement. */
    val READER_SERVICE: UUID = UUID.fromString("6c5a0001-3f1e-4b8a-9d2c-1a7e5b0c4d21")

    /**
     * Scans for a door reader, connects and runs the reader protocol (DoorSession) with a key of
     * keyProvider. The listener hears started, found when a reader answered the scan, then one
     * result on the main thread: BLUETOOTH_OFF, ERROR when no reader was found or the link broke
     * off, else the session's outcome. settings is not read over BLE.
     */
    fun request(context: Context, settings: KeyRepository, listener: ResultListener, keyProvider: AccessKeyProvider) {
        val session = DoorSession(context, keyProvider)
        val link = ReaderLink(context, READER_SERVICE, listener::found, session) { failed ->
            listener.result(if (failed) AccessPoint.AccessResult.ERROR else session.result)
        }
        if (link.start()) listener.started() else listener.result(AccessPoint.AccessResult.BLUETOOTH_OFF)
    }
}
