/*
 * Orders a list of keys; each implementation chooses the order.
 */
package org.lansaria.access.keySort

import org.lansaria.access.key.Key

interface Sort {
    fun sortKeys(keyList: List<Key>): List<Key>
}
