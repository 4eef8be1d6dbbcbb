package keyaccess

import androidx.lifecycle.Observer
import org.lansaria.access.key.KeysObserver
import org.lansaria.nfc.NFCService

class PredicateMapper(val kind: Int, val target: Any?):
    (Any?) -> Any? {

    /**
     * Kind 0 tests whether value's observer is target; other kinds throw unless value is a
     * ByteArray.
     */
    override operator fun invoke (value: Any?): Any? = when(kind) {
        0 -> (value as KeysObserver).observer == (target as Observer<*>?)
        else -> {
            value as ByteArray
            (target as NFCService).response
        }
    }
}
