/*
 * Narrows the base provider to keys marked default, both in loadKeys() and in getKeysFor(), which
 * filters the base's already checked keys again.
 */
package keyaccess2

import accesspoint.AccessPoint
import android.content.Context
import org.lansaria.access.key.Key

class DefaultAccessKeyProvider(context: Context) : AccessKeyProvider(context) {

    constructor(context: Context, marker: Int) : this(context)

    override fun loadKeys(): List<Key> {
        return super.loadKeys().filter { it.isDefault }
    }

    override fun getKeysFor(accessPoint: AccessPoint): List<Key> {
        return super.getKeysFor(accessPoint).filter { it.isDefault }
    }
}
