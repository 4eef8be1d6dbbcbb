/*
 * Maps a 0x04 result reply to an access result from its status byte at index 7. The eight-byte
 * check keeps that index in range.
 */
package nfc.reply

import protocol.ReplyCallback
import accesspoint.AccessPoint
import kotlin.jvm.internal.Ref

class GrantResultReply(private val output: Ref.ObjectRef<AccessPoint.AccessResult?>) : ReplyCallback {
    override fun onReply(parsed: ByteArray) {
        val result = if (parsed.size >= 8 &&
            parsed[0] == 0x04.toByte() &&
            parsed[7] == 0x04.toByte()) {
            AccessPoint.AccessResult.ACCEPTED
        } else if (parsed.size >= 8 &&
            parsed[0] == 0x04.toByte() &&
            parsed[7] == 0x01.toByte()) {
            AccessPoint.AccessResult.GRANTED
        } else null
        output.element = result
    }
}
