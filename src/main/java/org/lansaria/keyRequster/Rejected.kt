/*
 * Singleton server-result variant for a rejected request; as a data object it gets a readable
 * toString and equality.
 */
package org.lansaria.keyRequster

data object Rejected : RequestKeyFromServerResult()
