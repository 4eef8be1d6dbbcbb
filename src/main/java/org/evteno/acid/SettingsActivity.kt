/*
 * Settings screen for screen-on and NFC access requests and, in extended mode, a deletable list of
 * stored keys, all backed by Api. Screen-on access goes through a permission chain.
 * checkLocationPermissions requests the foreground location set under code 123.
 * onRequestPermissionsResult then asks for background location under code 321 on Android Q and
 * later. Only when every step is granted does requestScreenOnAccess(true) run, and any denial
 * shows a dialog and calls resetAccessToggle. removeAllKeys hides the key list and deletes each
 * key asynchronously.
 */
package org.evteno.acid

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.keyrequest2.CancelListener
import app.keyrequest2.ConfirmDeleteDialog
import app.keyrequest2.ConfirmResetListener
import app.keyrequest2.FirstButtonListener
import app.keyrequest2.KeyRequestScope
import app.keyrequest2.NfcCheckedListener
import app.keyrequest2.ScreenOnCheckedListener
import app.keyrequest2.SecondButtonListener
import app.keyrequest2.ThirdButtonListener
import app.keyrequest2.UrlClickableSpan
import app.wallpaper.KeyListAdapter
import databinding.SettingsBinding
import kotlinx.coroutines.launch
import org.lansaria.Api

class SettingsActivity : AppCompatActivity() {
    lateinit var binding: SettingsBinding
    lateinit var adapter: KeyListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.imageBack.setOnClickListener { finish() }

        binding.keysSection.secondButton.setOnClickListener(SecondButtonListener(this))
        binding.keysSection.firstButton.setOnClickListener(FirstButtonListener(this))
        binding.keysSection.thirdButton.setOnClickListener(ThirdButtonListener(this))

        val startIntent = intent
        // Extended mode needs a non-null action and MODE equal to KeyRequestScope.EXTENDED; in any
        // other case adapter stays uninitialised and must not be read.
        if (startIntent != null && startIntent.action != null) {
            if (startIntent.getSerializableExtra("MODE") == KeyRequestScope.EXTENDED) {
                // One mutable copy goes to both the delete dialog and the adapter, so both work on
                // the same list instance.
                val keys = Api.getKeys().toMutableList()
                val listener = ConfirmDeleteDialog(this, keys)
                adapter = KeyListAdapter(keys, listener)
                val mLayoutManager = LinearLayoutManager(applicationContext)
                binding.keysSection.keyList.layoutManager = mLayoutManager
                binding.keysSection.keyList.adapter = adapter
                binding.keysSection.container.visibility = View.VISIBLE
            }
        }

        val hasScreenOnAccessByScreenOn = Api.isRequestAccessByScreenOnEnabled()
        // The stored state is set before the listener is attached, so restoring it does not fire
        // ScreenOnCheckedListener; the NFC switch below follows the same order.
        binding.screenOnSwitch.isChecked = hasScreenOnAccessByScreenOn
        binding.screenOnSwitch.setOnCheckedChangeListener(
            ScreenOnCheckedListener(
                this
            )
        )

        if (Api.isRequestAccessViaNFCAvailable()) {
            binding.nfcLabel.visibility = View.VISIBLE
            binding.nfcSwitch.visibility = View.VISIBLE
            val hasScreenOnAccessByNFC = Api.isRequestAccessViaNFCEnabled()
            val manager = this.getSystemService(Context.NFC_SERVICE) as NfcManager
            // defaultAdapter is null on devices without NFC hardware, which the check below
            // covers.
            val adapter = manager.defaultAdapter

            // Only checked when NFC is also switched on in the phone settings
            binding.nfcSwitch.isChecked = hasScreenOnAccessByNFC and (adapter != null && adapter.isEnabled)
            binding.nfcSwitch.setOnCheckedChangeListener(NfcCheckedListener(this))
        }

        // With no keys, removeAllKeys only hides the container, since the list it iterates is
        // empty.
        if (Api.getKeys().isEmpty())
            removeAllKeys()

        val intro = getString(R.string.privacy_policy_intro)
        val privacy = getString(R.string.privacy_policy_url)
        val clickableText =
                UrlClickableSpan(url = privacy, activity = this)
        val content = SpannableString(intro)
        // The span covers the whole intro text, so all of it is clickable.
        content.setSpan(clickableText, 0, intro.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvPrivacyPolicy.text = content
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        binding.tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Components of the dialog
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.permission_denied)
        builder.setPositiveButton(R.string.ok, ConfirmResetListener(this))
        builder.setNegativeButton(R.string.cancel, CancelListener())
        // Built up front for both request codes but shown only when a result is denied.
        val dialog = builder.create()

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code gets no handling beyond the superclass call.
        when (requestCode) {
            123 -> {
                // An empty grantResults, as when the request is interrupted, passes this loop and
                // is treated as granted.
                for (result in grantResults)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        dialog.show()
                        resetAccessToggle()
                        return
                    }
                // Background location is a separate permission only from Android Q on; before
                // that, null means foreground access is enough.
                val backgroundLocationPermission: String? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    else
                        null
                if (backgroundLocationPermission == null ||
                    ContextCompat.checkSelfPermission(this, backgroundLocationPermission) == PackageManager.PERMISSION_GRANTED
                ) {
                    requestScreenOnAccess(true)
                    return
                }
                // Asked in a second request so the result comes back under 321, handled by the
                // branch below.
                ActivityCompat.requestPermissions(this, arrayOf(backgroundLocationPermission), 321)
                return
            }

            321 -> {
                for (result in grantResults)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        dialog.show()
                        resetAccessToggle()
                        return
                    }
                // Both steps are granted here, so screen-on access can be switched on.
                requestScreenOnAccess(true)
            }
        }
    }

    fun checkLocationPermissions() {
        val locationPermissions = MainActivity.permissionsHolder.getRequiredPermissions()
        val anyMissing = locationPermissions.any {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        // Requests the whole set as soon as one of them is missing
        if (anyMissing) {
            // Returns here; the rest of the chain resumes in onRequestPermissionsResult under code
            // 123.
            ActivityCompat.requestPermissions(this, locationPermissions, 123)
            return
        }

        // Same background check as in the 123 branch, for when the foreground permissions were
        // already held.
        val backgroundLocationPermission: String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            else
                null
        if (backgroundLocationPermission == null ||
            ContextCompat.checkSelfPermission(this, backgroundLocationPermission) == PackageManager.PERMISSION_GRANTED
        ) {
            requestScreenOnAccess(true)
            return
        }
        ActivityCompat.requestPermissions(this, arrayOf(backgroundLocationPermission), 321)
    }

    fun resetAccessToggle() {
        requestScreenOnAccess(false)
        // If the switch was on, unchecking it also fires its checked-change listener.
        binding.screenOnSwitch.isChecked = false
    }

    /** Turns access requests on screen-on on or off */
    fun requestScreenOnAccess(hasAccess: Boolean) =
        Api.requestAccessByScreenOn(hasAccess, getString(R.string.title), getString(R.string.content), R.mipmap.ic_launcher, "ic_launcher")

    /*
     *
     * Keylist util
     *
     */

    /** Hides the key list container and removes every stored key */
    fun removeAllKeys() {
        // Hidden first, so the list is not shown while removals are still running.
        binding.keysSection.container.visibility = View.GONE

        val keyList = Api.getKeys()

        // Each key is removed by id through its own coroutine, over the list fetched just above.
        keyList.forEach {
            // Launched on lifecycleScope, so removals still pending are cancelled if the activity
            // is destroyed, and nothing here waits for them to finish.
            lifecycleScope.launch { Api.removeKey(it.id) }
        }
    }

}
