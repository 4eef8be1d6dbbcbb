/*
 * Holds typed keys mapped to values; equality and hashing use only that map, so holders with equal
 * entries match.
 */
package O0

public abstract class a_2 internal constructor() {
    /** A key for a value inside [a_2]. */
    public interface b_2<T>

    public val a = mutableMapOf<b_2<*>, Any?>()

    public object a_3 : a_2()

    final override fun equals(other: Any?): Boolean = other is a_2 && a == other.a
    final override fun hashCode(): Int = a.hashCode()
    final override fun toString(): String = "CreationExtras(extras=$a)"
}
