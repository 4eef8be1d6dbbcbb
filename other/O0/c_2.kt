/*
 * Returns the object stored under a key, creating it through a factory when the stored one is
 * missing or of another class. The whole lookup and creation run under a lock on d, so concurrent
 * calls for one key see a single result.
 */
package O0

import androidx.lifecycle.L_2
import androidx.lifecycle.M_2
import androidx.lifecycle.N_2
import kotlin.reflect.KClass

public class c_2(
    store: N_2,
    factory: M_2.b_2,
    defaultExtras: a_2
) {
    public val a: N_2 = store
    public val b: M_2.b_2 = factory
    public val c: a_2 = defaultExtras
    public val d: P0.a_2 = P0.a_2(0)

    @Suppress("UNCHECKED_CAST")
    public fun <T : L_2> a(modelClass: KClass<T>, key: String): T =
        synchronized(d) {
            val viewModel = a.a.get(key) as L_2?
            if (modelClass.isInstance(viewModel)) {
                return viewModel as T
            }

            // The default extras are copied first, so adding the key leaves c unchanged.
            val extras = b_2(c).apply {
                a(M_2.a, key)
            }
            // Fall back to the older factory methods when the newer ones are not implemented
            return try {
                b.c(modelClass, extras)
            } catch (e: AbstractMethodError) {
                try {
                    b.b(modelClass.java, extras)
                } catch (e: AbstractMethodError) {
                    b.a(modelClass.java)
                }
            }.also {
                // Storing the new object returns any earlier one under the same key, and that
                // earlier object then has a() called on it.
                val previous = a.a.put(key, it) as L_2?
                previous?.a()
            }
        }
}
