package app.protection

import android.content.Context
import app.protectionservice.ProtectionWebService

/**
 * Stands in for ProtectionManagerImpl, with the same arguments.
 */
class ProtectionManagerMock(val context: Context, val webService: ProtectionWebService) : ProtectionManager
