/*
 * Bundles an Observer of key lists with a CoroutineScope as one value.
 */
package org.lansaria.access.key

import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope

data class KeysObserver(
    val observer: Observer<List<Key>>,
    val scope: CoroutineScope
)
