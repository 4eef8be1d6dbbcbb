/*
 * Robolectric tests that drive SettingsActivity through its view binding and check both the screen
 * and what the library Api reports afterwards. Keys are written straight into KeyRepository
 * storage before an activity is opened, and each test then clicks views, answers dialogs or
 * delivers permission results. The tests assert on started intents, view visibility and Api flags.
 * The main looper is idled before list rows are read and after each dialog answer, so that posted
 * work has run before the assertions.
 */
package settings

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.keyrequest2.KeyRequestScope
import keyaccess.KeyRepository
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.evteno.acid.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaria.AclibInitializer
import org.lansaria.Api
import org.lansaria.access.key.PersonalKey
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import ui.RequestKeyOption

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Robolectric gives each test a fresh application, so keys and settings stored in one test are
     * not seen by the next.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** What androidx.startup does at the app's start (Robolectric creates no providers). */
    @Before
    fun startLibrary() {
        // Runs before every test body, so the storeKey, open and Api calls that follow all come
        // after the library's initializer.
        AclibInitializer().create(app)
    }

    /** EvteNo starts Koin for every test's application. */
    @After
    fun stopApp() {
        // Without this, the next test's application would find a Koin context already started.
        stopKoin()
    }

    /**
     * Writes the key to storage under its own id before any screen exists; call it before open,
     * because the tests expect a screen to list what is stored when it is created.
     */
    private fun storeKey(name: String) {
        val key = PersonalKey(mobileId = "M-$name", name = name)
        KeyRepository.KeyStorageAccess.saveValue(app, key.id, key.formSaveValue())
    }

    /**
     * Holds the controller from the latest open call, so a test can drive the lifecycle
     * afterwards; every open call overwrites it.
     */
    private lateinit var screen: ActivityController<SettingsActivity>

    /**
     * setup() takes the activity through create, start and resume, so the binding is laid out when
     * the activity is returned.
     */
    private fun open(intent: Intent = Intent(app, SettingsActivity::class.java)): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).also { screen = it }.setup().get()

    /**
     * Opens the screen with ACTION_VIEW and MODE EXTENDED, the same intent the third keys button
     * sends; only in this form is the keys container expected to be visible.
     */
    private fun keyList(): SettingsActivity = open(
        Intent(app, SettingsActivity::class.java).setAction(Intent.ACTION_VIEW)
            .putExtra("MODE", KeyRequestScope.EXTENDED)
    )

    /**
     * Idles the main looper first so pending list updates are applied, then reads every child in
     * order; a child that is not a TextView fails the cast.
     */
    private fun rows(activity: SettingsActivity): List<TextView> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.binding.keysSection.keyList
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /** Taps the row and answers the confirmation with the given button. */
    private fun tapAndAnswer(activity: SettingsActivity, row: Int, button: Int) {
        // The tap is expected to show an AlertDialog at once; the button argument is one of the
        // DialogInterface.BUTTON_ constants.
        rows(activity)[row].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Lets the deletion's posted work reach the list before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun keyListDeletesConfirmedKeysAndHidesWhenEmpty() {
        storeKey("Front")
        storeKey("Garage")
        val activity = keyList()
        val container = activity.binding.keysSection.container
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(setOf("Front", "Garage"), rows(activity).map { it.text.toString() }.toSet())

        // Answering "no" must leave both stored keys in place.
        tapAndAnswer(activity, 0, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, Api.getKeys().size)

        // Row order is not fixed (the check above compares sets), so the name in row 1 is captured
        // before row 0 is deleted and is expected to survive.
        val kept = rows(activity)[1].text.toString()
        tapAndAnswer(activity, 0, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(kept), Api.getKeys().map { it.name })
        assertEquals(listOf(kept), rows(activity).map { it.text.toString() })
        assertEquals(View.VISIBLE, container.visibility)

        // Deleting the last key hides the whole container rather than leaving an empty list.
        tapAndAnswer(activity, 0, DialogInterface.BUTTON_POSITIVE)
        assertTrue(Api.getKeys().isEmpty())
        assertEquals(View.GONE, container.visibility)
        // Leaving the screen detaches the list.
        screen.pause().stop().destroy()
    }

    @Test
    fun plainSettingsKeepTheListClosed() {
        storeKey("Front")
        // Without the view action and mode extra, the container stays gone even though a key is
        // stored.
        assertEquals(View.GONE, open().binding.keysSection.container.visibility)
    }

    @Test
    fun keysSectionButtonsOpenTheirTargets() {
        storeKey("Front")
        val activity = open()
        val section = activity.binding.keysSection
        // The first two buttons must both start MainActivity, each with its own RequestKeyOption
        // under "MODE".
        for ((button, mode) in listOf(section.firstButton to RequestKeyOption.BLE, section.secondButton to RequestKeyOption.QR)) {
            button.performClick()
            // nextStartedActivity takes the intent off the queue, so each pass of the loop reads
            // the intent from its own click.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals(mode, intent.getSerializableExtra("MODE"))
        }

        // The third button reopens SettingsActivity in EXTENDED mode and finishes the current
        // screen; opening that captured intent shows the list.
        section.thirdButton.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        assertEquals(KeyRequestScope.EXTENDED, intent.getSerializableExtra("MODE"))
        assertTrue(activity.isFinishing)
        assertEquals(View.VISIBLE, open(intent).binding.keysSection.container.visibility)
    }

    @Test
    fun privacyLinkOpensThePolicy() {
        val activity = open()
        val text = activity.binding.tvPrivacyPolicy
        assertEquals(activity.getString(R.string.privacy_policy_intro), text.text.toString())
        // single() fails unless the text carries exactly one ClickableSpan.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        spans.single().onClick(text)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_url)), intent.data)
    }

    @Test
    fun screenOnSwitchFollowsApiAndItsPermissions() {
        storeKey("Front")
        // With every required permission and background location already granted, checking the
        // switch writes the setting directly and does not wait for a permission answer.
        shadowOf(app).grantPermissions(*MainActivity.permissionsHolder.getRequiredPermissions(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val activity = open()
        assertFalse(activity.binding.screenOnSwitch.isChecked)
        activity.binding.screenOnSwitch.isChecked = true
        assertTrue(Api.isRequestAccessByScreenOnEnabled())
        // A second screen opened afterwards reads the stored setting back.
        assertTrue(open().binding.screenOnSwitch.isChecked)
        activity.binding.screenOnSwitch.isChecked = false
        assertFalse(Api.isRequestAccessByScreenOnEnabled())
    }

    @Test
    fun refusedLocationResetsTheScreenOnSwitch() {
        val activity = open()
        activity.binding.screenOnSwitch.isChecked = true
        val request = shadowOf(activity).lastRequestedPermission
        // The expected request code is passed back unchanged below, so the activity takes the
        // result as its own.
        assertEquals(123, request.requestCode)
        // Denies every requested permission, with an array sized to match the request.
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(123, request.requestedPermissions, denied)
        // A refusal shows a dialog, puts the switch back to unchecked and leaves the Api setting
        // off.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.binding.screenOnSwitch.isChecked)
        assertFalse(Api.isRequestAccessByScreenOnEnabled())
    }

    @Test
    fun nfcSwitchShowsAndChangesTheSetting() {
        // Declares NFC and host card emulation support, NFC hardware and an enabled adapter; under
        // these conditions the test expects the switch to be shown.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        val activity = open()
        assertEquals(View.VISIBLE, activity.binding.nfcSwitch.visibility)
        assertEquals(Api.isRequestAccessViaNFCEnabled(), activity.binding.nfcSwitch.isChecked)
        // Flipping the switch in either direction must write the same value to the Api, and a new
        // screen reads it back.
        activity.binding.nfcSwitch.isChecked = !activity.binding.nfcSwitch.isChecked
        assertEquals(activity.binding.nfcSwitch.isChecked, Api.isRequestAccessViaNFCEnabled())
        assertEquals(Api.isRequestAccessViaNFCEnabled(), open().binding.nfcSwitch.isChecked)
    }
}
