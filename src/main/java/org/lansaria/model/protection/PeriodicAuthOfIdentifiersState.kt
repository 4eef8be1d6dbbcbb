/*
 * Models the stages of periodic identifier authorization; only Compromised carries data, the list
 * of affected identifier strings.
 */
package org.lansaria.model.protection

sealed class PeriodicAuthOfIdentifiersState {
    object Idle : PeriodicAuthOfIdentifiersState()
    object InProgress : PeriodicAuthOfIdentifiersState()
    data class Compromised(val ids: List<String>) : PeriodicAuthOfIdentifiersState()
    object AddDelayToRequest : PeriodicAuthOfIdentifiersState()
    object NeedRefresh : PeriodicAuthOfIdentifiersState()
}
