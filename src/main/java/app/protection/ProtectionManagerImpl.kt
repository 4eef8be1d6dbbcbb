/*
 * Implements ProtectionManager, which has no members, by holding a context and web service.
 */
package app.protection

import android.content.Context
import app.protectionservice.ProtectionWebService

class ProtectionManagerImpl(val context: Context, val webService: ProtectionWebService) : ProtectionManager
