/*
 * Sealed base of server results, so a when over its subclasses, such as ApiError, Rejected and
 * ServerError, can be exhaustive.
 */
package org.lansaria.keyRequster

sealed class RequestKeyFromServerResult
