/*
 * Reorders incoming keys to follow an earlier key order, matching keys by id. Keys whose id
 * appears in oldKeyList come first, in that old order. Keys with ids not seen there are appended
 * after them, in their incoming order.
 */
package org.lansaria.access.keySort

import org.lansaria.access.key.Key

class SortAccordingToOtherList(private val oldKeyList: List<Key>) :
    Sort {

    private fun containsKey(keyList: List<Key>, key: Key): Boolean {
        return keyList.firstOrNull { it.id == key.id } != null
    }

    override fun sortKeys(keyList: List<Key>): List<Key> {
        val finalList = ArrayList<Key>()
        oldKeyList.forEach { oldKey ->
            val match = keyList.firstOrNull { newKey -> newKey.id == oldKey.id }
            if (match != null) finalList.add(match)
        }
        // The check is by id, so a key whose id is already placed is skipped. For example, old
        // order [A, B] and incoming [B, C, A] give [A, B, C].
        keyList.forEach { newKey ->
            if (!containsKey(finalList, newKey))
                finalList.add(newKey)
        }

        return finalList
    }
}
