package org.lansaria.nfc

import accesspoint.AccessPoint
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import nfc.reply.MultiStepLambda
import nfc.reply.ServiceStateGetter

/**
 * Answers a door reader as a card. The reader's SELECT of the AID starts a session; each later
 * command goes to [callback], the session's next step (nfc.reply), which sets the step after it.
 */
class NFCService : HostApduService() {

    /** The session's next step; null when no session runs. */
    var callback: ((ByteArray) -> Any?)? = null

    /** The result of the last session. */
    var lastResult: AccessPoint.AccessResult? = null

    /** The answer when no step replies: status 90 00 without a message. */
    var serviceState: ByteArray = NfcProtocol.wrap(ByteArray(0), ByteArray(0))

    /** The answer last sent to the reader. */
    var response: ByteArray? = null

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        if (commandApdu.size > 1 && commandApdu[1] == 0xA4.toByte()) {
            // SELECT: the next command is the reader's hello.
            callback = MultiStepLambda(0, this)
            response = serviceState
        } else {
            response = (callback ?: ServiceStateGetter(this)).invoke(commandApdu) as ByteArray? ?: serviceState
        }
        return response
    }

    /** A new SELECT starts the next session afresh. */
    override fun onDeactivated(reason: Int) {
    }
}
