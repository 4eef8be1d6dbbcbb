/*
 * Supplies stored access keys and works out which access point types they cover. Subclasses narrow
 * loadKeys(), which getAccessPointTypes() uses. getKeysFor() instead keeps the stored keys whose
 * type bit is set on the access point and that validate to USE.
 */
package keyaccess2

import accesspoint.AccessPoint
import android.content.Context
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction
import storage.KeyStorage

open class AccessKeyProvider(val context: Context) {

    open fun loadKeys(): List<Key> {
        return KeyStorage.getKeys(KeyStorage.instance, context)
    }

    fun getAccessPointTypes(canPreselect: Boolean): AccessPoint.AccessFlags {
        val flags = AccessPoint.AccessFlags()
        for (key in loadKeys()) {
            flags.add(key.accessPointType)
        }
        if (canPreselect) {
            flags.add(4)
        }
        return flags
    }

    open fun getKeysFor(accessPoint: AccessPoint): List<Key> {
        // Reads the stored keys directly, not through the overridable loadKeys()
        val keys = KeyStorage.getKeys(KeyStorage.instance, context)
        return keys.filter {
            accessPoint.flags.bits.get(it.accessPointType) && it.validate() === KeyAction.USE
        }
    }
}
