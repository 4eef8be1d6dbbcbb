/*
 * Maps a 0x17 grant reply to a result from its status byte at index 3. Status 0x04 means ACCEPTED
 * and 0x01 means GRANTED.
 */
package nfc.reply

import protocol.ReplyCallback
import accesspoint.AccessPoint
import kotlin.jvm.internal.Ref

class GrantAccessReply(private val output: Ref.ObjectRef<AccessPoint.AccessResult?>) : ReplyCallback {
    override fun onReply(parsed: ByteArray) {
        val result = if (parsed.size >= 4 &&
            parsed[0] == 0x17.toByte() &&
            parsed[3] == 0x04.toByte()) {
            AccessPoint.AccessResult.ACCEPTED
        } else if (parsed.size >= 4 &&
            parsed[0] == 0x17.toByte() &&
            parsed[3] == 0x01.toByte()) {
            AccessPoint.AccessResult.GRANTED
        } else null
        output.element = result
    }
}
