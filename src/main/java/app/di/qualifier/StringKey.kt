/*
 * Wraps a string as a key whose equality, hash and string form all come from that string.
 */
package app.di.qualifier

class StringKey(
    val value: String
) {
    override fun equals(other: Any?): Boolean {
        return if (other is StringKey) return other.value == value else false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }
}
