/*
 * Holds an observer and a key list, and update passes the list to the observer's inner observer.
 */
package keyaccess

import org.lansaria.access.key.Key
import org.lansaria.access.key.KeysObserver

class KeysUpdateSuspend(
    val observer: KeysObserver,
    val keys: List<Key>

) {

    @Suppress("unused")
    fun update() {
        observer.observer!!.onChanged(keys)
    }

}
