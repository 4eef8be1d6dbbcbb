/*
 * Adapts a Context into a two-string callback that forwards each id and value to
 * KeyStorageAccess.saveValue.
 */
package keyaccess

import android.content.Context

class SavedValueWriter (val context: Context): (String, String) -> Unit {
    override operator fun invoke(id: String, savedValue: String) {
        KeyRepository.KeyStorageAccess.saveValue(context, id, savedValue)
    }
}
