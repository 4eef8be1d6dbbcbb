/*
 * A RequestKeyFromServerResult with no fields; as a data object it has one instance.
 */
package org.lansaria.keyRequster

data object Success : RequestKeyFromServerResult()
