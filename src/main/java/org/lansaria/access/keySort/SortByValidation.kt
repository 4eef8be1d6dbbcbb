/*
 * Sorts keys so that those whose validate() returns KeyAction.USE come before the rest, using a
 * stable sort over the given list.
 */
package org.lansaria.access.keySort

import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction

class SortByValidation : Sort {

    override fun sortKeys(keyList: List<Key>): List<Key> =
        keyList.sortedWith { firstKey, secondKey ->
            val firstKeyStatus = firstKey.validate()
            val secondKeyStatus = secondKey.validate()
            when {
                firstKeyStatus == secondKeyStatus -> 0
                firstKeyStatus == KeyAction.USE -> -1
                else -> 1
            }
        }
}
