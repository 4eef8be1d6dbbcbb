// Stand-in for ML Kit's com.google.mlkit.common.MlKitException (barcode-scanning's detector is
// native Android code that cannot run here): only the members this app calls.
package com.google.mlkit.common

/** A failed ML Kit call; the kit's error code (3 invalid argument) is given but not read here. */
class MlKitException(message: String, errorCode: Int) : Exception(message)
