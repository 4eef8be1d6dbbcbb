/*
 * Holds an ordered list of parameter values, and its string form prints them as a list.
 */
package app.di.params

class DefinitionParameters(container: Any? = null) {

    val values = ArrayList<Any?>()

    override fun toString(): String {
        return "DefinitionParameters" + this.values.toList()
    }


}
