/*
 * Caches each KClass's Java name so later lookups reuse the first stored string.
 */
package classnames

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object ClassNameCache {
    @JvmField
    val nameCache = ConcurrentHashMap<KClass<*>, String>()

    @JvmStatic
    fun getClassName(kc: KClass<*>): String = nameCache.getOrPut(kc) { kc.java.name }
}
