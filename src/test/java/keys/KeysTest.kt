/*
 * Checks key storage and selection. Keys written through KeyRepository.KeyStorageAccess must read
 * back through Api.getKeys with every field intact. The two sort strategies must order keys as
 * expected. The access-key providers must filter stored keys for a reader. Api.checkMobileQR must
 * classify codes, and Api.removeKey must delete by id. Each test starts the factory with
 * initFactory and stops Koin afterwards, so the next test's application can start it again.
 */
package keys

import accesspoint.AccessPoint
import keyaccess.KeyRepository
import keyaccess2.AccessKeyProvider
import keyaccess2.DefaultAccessKeyProvider
import keyaccess2.IdKeyProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.RemoteExtra
import org.lansaria.access.key.RemoteKey
import org.lansaria.access.key.SimpleKey
import org.lansaria.access.key.TimeKey
import org.lansaria.access.keySort.SortAccordingToOtherList
import org.lansaria.access.keySort.SortByValidation
import org.lansaria.initFactory
import org.lansaria.keyRequster.MobileQRCheckResult
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeysTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun context() = initFactory(app) {}

    /** EvteNo starts Koin for each test's application. */
    @After
    fun koin() = stopKoin()

    /**
     * Writes each key under its own id, in the serialized form that formSaveValue gives.
     */
    private fun store(vararg keys: Key) =
        keys.forEach { KeyRepository.KeyStorageAccess.saveValue(app, it.id, it.formSaveValue()) }

    /**
     * Compares keys by class and by every field listed here, so a round trip that drops or changes
     * any of them breaks the set equality.
     */
    private fun fields(key: Key) = (key as SimpleKey).run {
        listOf(javaClass, id, mobileId, name, color, backgroundIndex, isDefault, compromised, remoteInfo)
    }

    @Test
    fun keysOfEveryKindComeBackWhole() {
        val keys = listOf(
            PersonalKey(mobileId = "M1", name = "Front", color = 7, backgroundIndex = 2, isDefault = true),
            RemoteKey(mobileId = "M2", compromised = true, remoteInfo = RemoteExtra("a@b.c", "Acme", 4, 9)),
            NetworkKey(mobileId = "M3", color = 3),
            CompanyKey(mobileId = "M4", backgroundIndex = 5),
            TimeKey(mobileId = "M6", isDefault = true)
        )
        store(*keys.toTypedArray())
        // Compared as sets, so the order Api.getKeys returns is not part of the check.
        assertEquals(keys.map(::fields).toSet(), Api.getKeys().map(::fields).toSet())
    }

    @Test
    fun sorts() {
        val usable = NetworkKey(mobileId = "A")
        val compromised = CompanyKey(mobileId = "B", compromised = true)
        val other = PersonalKey(mobileId = "C")
        // Usable keys come first and the compromised one last; usable and other keep their input
        // order.
        assertEquals(listOf(usable, other, compromised), SortByValidation().sortKeys(listOf(compromised, usable, other)))
        // Two keys of one status are equal: from 32 keys the sort checks the comparator's contract.
        val many = List(40) { PersonalKey(mobileId = "K$it", compromised = it % 3 != 0) }
        // Every third key (K0, K3, …) is usable, so the expected list is the input with
        // non-compromised keys first and each group in input order, since sortedBy is stable.
        assertEquals(many.sortedBy { it.compromised }, SortByValidation().sortKeys(many))
        // Old order first, new keys after, keys gone from the new list dropped.
        assertEquals(
            listOf(compromised, usable, other),
            SortAccordingToOtherList(listOf(compromised, PersonalKey(mobileId = "X"), usable))
                .sortKeys(listOf(usable, other, compromised))
        )
    }

    @Test
    fun providersFilterByTypeValidityDefaultAndId() {
        val personal = PersonalKey(mobileId = "P1", isDefault = true)
        val personal2 = PersonalKey(mobileId = "P2")
        val blocked = PersonalKey(mobileId = "P3", isDefault = true, compromised = true)
        val company = CompanyKey(mobileId = "C1", isDefault = true)
        store(personal, personal2, blocked, company)
        // A reader whose flags hold only bit 0.
        val reader = AccessPoint(AccessPoint.AccessFlags().apply { add(0) }, 0, AccessPoint.AccessResult.UNKNOWN)
        fun ids(keys: List<Key>) = keys.map { it.mobileId }.toSet()

        // Compromised P3 and company key C1 are left out; only the personal keys that are not
        // compromised fit this reader.
        assertEquals(setOf("P1", "P2"), ids(AccessKeyProvider(app).getKeysFor(reader)))
        // The default provider keeps only P1, because P3 is also default but compromised.
        assertEquals(setOf("P1"), ids(DefaultAccessKeyProvider(app, 0).getKeysFor(reader)))
        // Selects by key id alone, so the non-default P2 is found.
        assertEquals(setOf("P2"), ids(IdKeyProvider(app, personal2.id).getKeysFor(reader)))
        // The stored key kinds yield the type bits 0 and 3.
        assertEquals(setOf(0, 3), AccessKeyProvider(app).getAccessPointTypes(false).bits.stream().toArray().toSet())
    }

    @Test
    fun qrCheck() {
        assertEquals(
            listOf(MobileQRCheckResult.Valid, MobileQRCheckResult.Valid, MobileQRCheckResult.Valid,
                MobileQRCheckResult.Valid, MobileQRCheckResult.Unknown, MobileQRCheckResult.Unknown,
                MobileQRCheckResult.Unknown),
            listOf("  n12AB ", "C77", "t1", "u9", "P1", "X42", "").map(Api::checkMobileQR)
        )
        store(NetworkKey(mobileId = "N-held"))
        // A stored network key makes any further N code report KeyTypeAlreadyExists, while a C
        // code stays valid.
        assertEquals(MobileQRCheckResult.KeyTypeAlreadyExists, Api.checkMobileQR("n55"))
        assertEquals(MobileQRCheckResult.Valid, Api.checkMobileQR("C55"))
    }

    @Test
    fun removeKey() = runBlocking {
        val kept = PersonalKey(mobileId = "K1")
        val gone = NetworkKey(mobileId = "K2")
        store(kept, gone)
        Api.removeKey(gone.id)
        // Removing an id that is not stored changes nothing and does not throw.
        Api.removeKey("personal-unknown")
        assertEquals(listOf(kept.id), Api.getKeys().map { it.id })
    }
}
