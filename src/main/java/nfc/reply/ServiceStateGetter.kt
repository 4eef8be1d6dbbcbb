/*
 * Ignores the command's bytes and returns the service's current serviceState, so every input gets
 * the same answer.
 */
package nfc.reply

import org.lansaria.nfc.NFCService

class ServiceStateGetter(private val service: NFCService) : (ByteArray) -> Any?{
    override fun invoke(command: ByteArray): Any? {
        return service.serviceState
    }
}
