/*
 * Copies an initial holder's entries, then lets callers add typed values by key.
 */
package O0

public class b_2 @JvmOverloads constructor(initialExtras: a_2 = a_2.a_3) : a_2() {
    init {
        a += initialExtras.a
    }

    public fun <T> a(key: a_2.b_2<T>, t: T) {
        a[key] = t
    }
}
