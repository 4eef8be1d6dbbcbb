/*
 * A suspending removal of a stored key by id, which KeyRemoverImpl implements.
 */
package app.keyremover

interface KeyRemover {
    suspend fun removeKey(id: String)
}
