/*
 * Restricts the base provider to the key with a given id: loadKeys() keeps every match, while
 * getKeysFor() returns at most the first match, or an empty list.
 */
package keyaccess2

import accesspoint.AccessPoint
import android.content.Context
import org.lansaria.access.key.Key

class IdKeyProvider(context: Context, val keyId: String) : AccessKeyProvider(context) {

    override fun loadKeys(): List<Key> {
        return super.loadKeys().filter { it.id == keyId }
    }

    override fun getKeysFor(accessPoint: AccessPoint): List<Key> {
        return super.getKeysFor(accessPoint).firstOrNull { it.id == keyId }
            ?.let { listOf(it) }
            ?: emptyList()
    }
}
