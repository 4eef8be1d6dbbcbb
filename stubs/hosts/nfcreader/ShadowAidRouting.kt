// Stand-in for the phone's NFC controller service (the system's routing table of card-emulation
// AIDs), which Robolectric's CardEmulation lacks: it keeps the AIDs each service registers per
// category, so that CardEmulation's register, remove and get calls work as on a phone, and routes
// a reader's SELECT by them.
package nfcreader

import android.content.ComponentName
import android.nfc.cardemulation.CardEmulation
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowCardEmulation

@Implements(CardEmulation::class)
class ShadowAidRouting : ShadowCardEmulation() {

    @Implementation
    protected fun registerAidsForService(service: ComponentName, category: String, aids: List<String>): Boolean {
        routes[service to category] = aids.toList()
        return true
    }

    @Implementation
    protected fun removeAidsForService(service: ComponentName, category: String): Boolean =
        routes.remove(service to category) != null

    @Implementation
    protected fun getAidsForService(service: ComponentName, category: String): List<String>? =
        routes[service to category]

    companion object {
        private val routes = mutableMapOf<Pair<ComponentName, String>, List<String>>()

        /** The service a reader's SELECT of aid reaches, or null. */
        fun serviceFor(aid: String): ComponentName? = routes.entries.find { aid in it.value }?.key?.first

        @JvmStatic
        @Resetter
        fun clearRoutes() {
            routes.clear()
            ShadowCardEmulation.reset()
        }
    }
}
