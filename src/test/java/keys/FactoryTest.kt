/*
 * Checks initFactory's standby server address. Without it no protection manager is made. With a
 * local KeyServer's URL, the QR requester it builds gets a key for a listed code. Once an address
 * is set, the same one is accepted again, while a different one throws IllegalStateException.
 */
package keys

import keyresult.KeyResult
import keyserver.KeyServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.initFactory
import org.lansaria.protectionManagerOrNull
import org.lansaria.qrRequesterFromStandbyServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** initFactory's addresses and the instances it makes from them. */
@RunWith(RobolectricTestRunner::class)
class FactoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun koin() = stopKoin()

    @Test
    fun theStandbyServerGivesKeysAndIsKeptOnce() {
        KeyServer(listOf("N1234")).use { standby ->
            assertNull(initFactory(app) { protectionManagerOrNull() })
            val requester = initFactory(pPermanentKeyStandbyServerAddress = standby.url) { qrRequesterFromStandbyServer() }
            // The lower-case "n1234" still matches the listed "N1234", and the granted mobileId
            // must be the one the server recorded as issued for that code.
            val granted = runBlocking { requester.requestKey("n1234", null) } as KeyResult.Granted
            assertEquals(standby.issued.getValue("N1234"), granted.mobileId)

            initFactory(pPermanentKeyStandbyServerAddress = standby.url) {}
            assertThrows(IllegalStateException::class.java) {
                initFactory(pPermanentKeyStandbyServerAddress = "http://127.0.0.1:1/") {}
            }
        }
    }
}
