package keyaccess

import androidx.lifecycle.Observer
import org.lansaria.access.key.KeysObserver
import org.lansaria.nfc.NFCService

class PredicateMapper(val kind: Int, val target: Any?):
    (Any?) -> Any? {

    /**
     * Kind 0 tests whether p1's observer is target; other kinds throw unless p1 is a ByteArray.
     */
    override operator fun invoke (p1: Any?): Any? = when(kind) {
        0 -> (p1 as KeysObserver).observer == (target as Observer<*>?)
        else -> {
            p1 as ByteArray
            (target as NFCService).response
        }
    }
}
