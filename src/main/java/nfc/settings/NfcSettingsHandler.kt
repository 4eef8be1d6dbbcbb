/*
 * Registers or withdraws NFCService as a host card emulation service according to two repository
 * flags. When both flags are on, HCE is supported and the default adapter exists and is enabled,
 * the listener is stored statically and one AID is registered under the "other" category.
 * Otherwise, on HCE-capable devices, the listener is cleared and the service's "other" AIDs are
 * removed.
 */
package nfc.settings

import android.content.ComponentName
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.cardemulation.CardEmulation
import keyaccess.KeyRepository
import org.lansaria.RequesterListenersAdapter
import org.lansaria.nfc.NFCService

class NfcSettingsHandler(private val type : Int) {
    companion object {
        /**
         * Static, so it is shared by every instance; it holds the listener only while the AID is
         * registered.
         */
        @JvmField
        var requesterListeners : RequesterListenersAdapter? = null


        @JvmStatic
        fun applyNfcSettings(
            context: Context,
            settings: KeyRepository,
            listener: RequesterListenersAdapter?,
        ) {
            if (settings.hceEnabled && settings.nfcEnabled) {
                // Returning here leaves any earlier registration and stored listener unchanged.
                if (!isNfcHceSupported(context)) return
                val defaultAdapter = (context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter
                if (defaultAdapter == null || !defaultAdapter.isEnabled) return
                // The listener is stored only after every check has passed.
                requesterListeners = listener
                val componentName =
                    ComponentName(context, NFCService::class.java)
                val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
                CardEmulation.getInstance(nfcAdapter)
                    .registerAidsForService(
                        componentName,
                        "other",
                        listOf("FDBA3E9EF6E04B65B6A81C259E306918")
                    )
            } else if (isNfcHceSupported(context)) {
                // Cleared before the AIDs are removed, so no listener stays stored once the flags
                // are off.
                requesterListeners = null
                val componentName = ComponentName(
                    context,
                    NFCService::class.java
                )
                val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
                CardEmulation.getInstance(nfcAdapter)
                    .removeAidsForService(componentName, "other")
            }
        }
        @JvmStatic
        fun isNfcHceSupported(context: Context): Boolean {
            val nfcAdapterManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
            // Needs both an NFC adapter and the HCE system feature; either missing gives false.
            return nfcAdapterManager.defaultAdapter != null && context.packageManager.hasSystemFeature(
                "android.hardware.nfc.hce"
            )
        }
    }
}
