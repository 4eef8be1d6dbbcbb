package nfc.settings

import android.content.ComponentName
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.cardemulation.CardEmulation
import androidx.datastore.core.CorruptionException
import com.google.android.gms.internal.measurement.G5
import com.google.android.gms.internal.measurement.v6
import data.DataProducer
import keyaccess.KeyRepository
import measurement.PropertyKeys
import measurement.ValueSupplier
import org.lansaria.RequesterListenersAdapter
import org.lansaria.nfc.NFCService
import tasks.ErrorListener
import time.Clock

class NfcSettingsHandler(private val type : Int) : DataProducer<Any>, Clock, ValueSupplier<Any>, ErrorListener {
    /**
     * Corrupt data is never replaced. The exception is rethrown to the caller.
     */
    override fun produceNewData(ex: CorruptionException) : Any? {
        throw ex
    }
    override fun now() : Long {
        return System.currentTimeMillis()
    }
    /**
     * Errors are deliberately dropped.
     */
    override fun onError(scheduledAction: Exception) {
    }
    override fun get() : Any? {
        // The key list is loaded before the value is read
        if (type == 3) {
            PropertyKeys.keys
            // Types 3 and 4 both read from G5.b and differ only in the method called. Every other
            // type, including 5, reads v6.b.
            return G5.b.get().q()
        } else if (type == 4) {
            PropertyKeys.keys
            return G5.b.get().D()
        } else {
            PropertyKeys.keys
            return v6.b.get().c()
        }
    }
    /**
     * The three shared instances differ only by type, which selects the value that get() returns.
     */
    companion object {
        @JvmField
        var requesterListeners : RequesterListenersAdapter? = null
        @JvmField
        val nfcRequestSource =
            NfcSettingsHandler(3)
        @JvmField
        val nfcEventSource =
            NfcSettingsHandler(4)
        @JvmField
        val nfcStatusSource =
            NfcSettingsHandler(5)


        @JvmStatic
        fun applyNfcSettings(
            context: Context,
            settings: KeyRepository,
            listener: RequesterListenersAdapter?,
        ) {
            // Registration needs both flags, HCE support and an enabled adapter. If any check
            // after the flags fails, the call returns without changing registration or listeners.
            if (settings.hceEnabled && settings.nfcEnabled) {
                if (!isNfcHceSupported(context)) return
                val defaultAdapter = (context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter
                if (defaultAdapter == null || !defaultAdapter.isEnabled) return
                requesterListeners = listener
                val componentName =
                    ComponentName(context, NFCService::class.java)
                val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
                // The AID is registered under the "other" category for NFCService, and removed
                // from that same category below.
                CardEmulation.getInstance(nfcAdapter)
                    .registerAidsForService(
                        componentName,
                        "other",
                        listOf("FDBA3E9EF6E04B65B6A81C259E306918")
                    )
            } else if (isNfcHceSupported(context)) {
                requesterListeners = null
                val componentName = ComponentName(
                    context,
                    NFCService::class.java
                )
                val nfcAdapter2 = NfcAdapter.getDefaultAdapter(context)
                CardEmulation.getInstance(nfcAdapter2)
                    .removeAidsForService(componentName, "other")
            }
        }
        @JvmStatic
        fun isNfcHceSupported(context: Context): Boolean {
            val nfcAdapterManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
            // Both an NFC adapter and the HCE system feature are required. Whether the adapter is
            // enabled is not checked here.
            return nfcAdapterManager.defaultAdapter != null && context.packageManager.hasSystemFeature(
                "android.hardware.nfc.hce"
            )
        }
    }
}
