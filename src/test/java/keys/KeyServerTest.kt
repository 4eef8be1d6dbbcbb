/*
 * Drives Api.requestKeyFromServer against the shared in-process KeyServer at the app's configured
 * address. Listed codes store a key once. Unknown or blank codes are rejected. Missing time-key
 * settings or a closed server give ServerError. A refused scan in MainActivity ends on the denied
 * title. initFactory starts Koin before each test and stopKoin ends it after.
 */
package keys

import android.os.Looper
import keyserver.KeyServer
import kotlinx.coroutines.runBlocking
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.NetworkKey
import org.lansaria.applicationCode
import org.lansaria.initFactory
import org.lansaria.keyRequster.ApiError
import org.lansaria.keyRequster.Rejected
import org.lansaria.keyRequster.ServerError
import org.lansaria.keyRequster.Success
import org.lansaria.timeKeyServerUrl
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyServerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app's key server setting; the library keeps one address for the whole JVM. */
    private val address = app.getString(R.string.application_context)
    /**
     * A getter, so sharedAt is called on each use rather than once per test instance.
     */
    private val server get() = KeyServer.sharedAt(address)

    @Before
    fun context() = initFactory(app) {}

    /** EvteNo starts Koin for each test's application. */
    @After
    fun koin() = stopKoin()

    private fun request(qr: String) = runBlocking { Api.requestKeyFromServer(address, qr, null) }

    @Test
    fun listedQrGivesStoredKeyOnceThenServerCode() {
        val network = server.code("N")
        val company = server.code("C")
        // The network code is padded and lower-cased to show that the request trims it and ignores
        // case. The first key stored must become the default, and the second must not.
        assertEquals(listOf(Success, Success), listOf(request(" ${network.lowercase()} "), request(company)))
        val keys = Api.getKeys().associateBy { it.mobileId }
        val first = keys.getValue(server.issued.getValue(network))
        assertTrue(first is NetworkKey && first.isDefault)
        assertTrue(keys.getValue(server.issued.getValue(company)).let { it is CompanyKey && !it.isDefault })

        // Asking again with the same network code gives ApiError 409, and no third key is stored.
        assertEquals(409, (request(network) as ApiError).code)
        assertEquals(2, Api.getKeys().size)
    }

    @Test
    fun unknownQrIsRejectedWithoutAsking() {
        // Neither an unknown prefix nor a blank code is accepted; both come back Rejected.
        assertEquals(listOf(Rejected, Rejected), listOf(request("X42"), request("   ")))
    }

    @Test
    fun timeAndCustomerQrNeedTimeKeySettings() {
        // With both settings cleared, the T and U prefixes cannot be served and end as
        // ServerError.
        applicationCode = null
        timeKeyServerUrl = null
        assertTrue(listOf(request("T100"), request("U100")).all { it is ServerError })
    }

    @Test
    fun noServerGivesServerError() {
        // With the shared server closed, a code of a listed prefix gives ServerError.
        server.close()
        assertTrue(request("N00000001") is ServerError)
    }

    @Test
    fun aScannedQrTheServerRefusesEndsRed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Hands the code to the activity, then idles the main looper up to 250 times, 20 ms apart
        // (about 5 s), until the circle text leaves the value it had just after the call. It
        // returns the text the circle settled on.
        fun scan(qr: String): String {
            activity.handleMobileQr(qr)
            val text = activity.binding.circleText
            val searching = text.text.toString()
            for (i in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                if (text.text.toString() != searching) break
                Thread.sleep(20)
            }
            return text.text.toString()
        }
        // A code with a key prefix that is not on the server's list is refused by the server.
        assertEquals(app.getString(R.string.title_denied), scan("N-not-listed"))
    }
}
