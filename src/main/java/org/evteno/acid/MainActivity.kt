/*
 * Runs a single screen where two stacked ring images and a caption show the state of an access
 * request, a key request or a QR scan. Taps and the launch intent lead into startAccessRequest,
 * startKeyRequest or startCameraScan. Each of these first checks Bluetooth, location and
 * permissions, and if something is missing it opens a system prompt under a request code;
 * onActivityResult and onRequestPermissionsResult use that code to call the same entry point
 * again. Outcomes come back through requestAccessListener, handleKeyResult and handleMobileQr,
 * which colour the circle and post a follow-up runnable 2000 ms later. networkState, scanCompleted
 * and the fragment back stack are shared between these paths and the lifecycle callbacks.
 */
package org.evteno.acid

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import actions.AlreadyPresentRunnable
import actions.GrantedRunnable
import actions.NoInternetRunnable
import actions.ResultDisplayRunnable
import actions.ResultForwarder
import actions.UnknownQrRunnable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import databinding.ActivityMainBinding
import kotlinx.coroutines.launch
import org.lansaria.Api
import org.lansaria.keyRequster.MobileQRCheckResult
import org.lansaria.keyRequster.RequestKeyFromServerResult
import org.lansaria.keyRequster.Success
import tasks.DeniedRunnable
import tasks.KeyCheckingRunnable
import ui.DialogCancelListener
import ui.KeyListLongClickListener
import ui.KeyRequestCoroutine
import ui.KeyRequestListener
import ui.LocationDialogListener
import ui.OpenSettingsListener
import ui.QrCheckCoroutine
import ui.ReaderClickListener
import ui.RequestKeyOption
import ui.ReturnToIdleRunnable
import ui.ScannerClient
import ui.SettingsClickListener
import ui.SystemUiListener
import ui.WallpaperLongClickListener
import unnamed.CameraFragment
import util.CoroutineHelper
import java.io.File
import java.io.FileInputStream

/**
 * Almost every method here reads or writes binding, so none of them may run before onCreate
 * assigns it.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Built by hand in onCreate rather than by a generated inflate call; reading it before then
     * throws because it is lateinit.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Set to true when a Scan Kit result arrives in onActivityResult, which runs before onResume.
     * The next onResume with no intent then resets it to false instead of calling updateReaderUi,
     * so the scan result shown on screen is not overwritten.
     */
    var scanCompleted: Boolean = false
    /**
     * Registered at the end of onCreate with a ResultForwarder; it is null until then.
     */
    var imagePickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * Only the values 1 and 2 are ever stored. It starts offline and becomes online only once the
     * callback reports a network, or, below API 26, when startCameraScan polls the connection.
     */
    var networkState: Int = 1 // 1 offline, 2 online
    /**
     * Controls both registering the callback in onCreate and unregistering it in onDestroy, so the
     * two calls always stay paired.
     */
    val supportsNetworkCallbacks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Registered in onCreate with a default-built NetworkRequest; it writes only networkState and
     * its own set of networks.
     */
    @Suppress("DEPRECATION")

    val networkCallback: ConnectivityManager.NetworkCallback = object :
        ConnectivityManager.NetworkCallback() {
        // The networks reported available and not yet lost.
        private val networks = HashSet<Network>()

        // Each new network is recorded, so a later loss can tell whether another network is still
        // up.
        override fun onAvailable(network: Network) {
            networks.add(network)
            networkState = 2
        }

        // Treated as offline as soon as the last network is about to drop, not only once it is
        // gone.
        override fun onLosing(network: Network, maxMsToLive: Int) {
            // With networks {A, B}, losing A finds B and stays at 2; with only {A}, losing A gives
            // 1 even though A stays in the set until onLost.
            networkState = if (networks.any { it != network }) 2 else 1
        }

        override fun onLost(network: Network) {
            // Example: with {A, B}, losing A leaves {B} and state 2; losing B next empties the set
            // and sets state 1.
            networks.remove(network)
            networkState = if (networks.isEmpty()) 1 else 2
        }

        override fun onUnavailable() {
            // Sets the state to offline without clearing the set.
            networkState = 1
        }
    }

    // 1 green, 2 red, 3 grey, 4 blue, 5 searching (grey ring, white centre)
    fun setCircleState(state: Int) {
        // Every state swaps both the outer and inner image at once; API 23 and later use one
        // drawable set, older versions the _png set. Values above 5 leave the images unchanged.
        val sdkVersion = Build.VERSION.SDK_INT
        when (state) {
            // Any caller that passes 0 gets an exception here.
            0 -> throw NullPointerException()
            1 -> {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_green)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_green)
                } else {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_green_png)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_green_png)
                }
            }
            2 -> {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_red)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_red)
                } else {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_red_png)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_red_png)
                }
            }
            3 -> {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_grey)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_grey)
                } else {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_grey_png)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_grey_png)
                }
            }
            4 -> {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_blue)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_blue)
                } else {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_blue_png)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_blue_png)
                }
            }
            5 -> {
                // Searching mode, used by showSearching: grey outer ring with a white centre.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_grey)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_white)
                } else {
                    binding.outerCircle.setImageResource(R.drawable.outer_circle_grey_png)
                    binding.innerCircle.setImageResource(R.drawable.inner_circle_white_png)
                }
            }
        }
    }

    /**
     * Called again on every onResume, because the flags set here are not kept once the system bars
     * come back.
     */
    fun hideSystemUi() {
        // Immersive sticky mode hides the navigation and status bars, and the layout flags lay out
        // content as if those bars were already hidden, so it does not jump when they appear.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Clearing this flag lets the window take focus and touch input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Picks the circle caption and tap handler. Example: Bluetooth on, NFC on and NFC access
     * enabled gives the BLE+NFC hint with the tap handler. Bluetooth off with NFC on gives the
     * NFC-only hint with no tap handler. Any other combination gives the BLE-only hint, even when
     * Bluetooth is off.
     */
    fun updateReaderUi() {

        binding.progressBar.visibility = View.GONE
        if (Api.getKeys().isNotEmpty()) {

            if (!scanCompleted) {
                // The tap handler is set first and removed again only in the NFC-only branch.
                binding.innerCircle.setOnClickListener(ReaderClickListener(this))
                if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled && (getSystemService(
                        NFC_SERVICE
                    ) as NfcManager).defaultAdapter != null && (getSystemService(NFC_SERVICE) as NfcManager).defaultAdapter.isEnabled && Api.isRequestAccessViaNFCEnabled()
                ) {
                    binding.circleText.text = getString(R.string.title_touch_hint_ble_nfc)
                } else if ((getSystemService(NFC_SERVICE) as NfcManager).defaultAdapter != null && (getSystemService(
                        NFC_SERVICE
                    ) as NfcManager).defaultAdapter.isEnabled && Api.isRequestAccessViaNFCEnabled()
                ) {
                    binding.circleText.text = getString(R.string.title_touch_hint_nfc_only)
                    binding.innerCircle.setOnClickListener(null)
                } else {
                    binding.circleText.text = getString(R.string.title_touch_hint_ble_only)
                }
            } else {
                // After a completed scan the circle stays inert until onResume resets
                // scanCompleted.
                binding.innerCircle.setOnClickListener(null)
            }

            // The NFC listener is set whenever keys exist and cleared again in onStop.
            Api.setNfcRequestListener(requestAccessListener)
            binding.settingsView.visibility = View.VISIBLE
            binding.settingsView.setOnClickListener(SettingsClickListener(this))
            binding.settingsView.setOnLongClickListener(KeyListLongClickListener(this))

        } else {
            binding.circleText.text = getString(R.string.title_key_request)
            // With no keys, tapping the circle starts a key request instead of a reader request.
            binding.innerCircle.setOnClickListener(KeyRequestListener(this, 1))
            binding.circleText.text = getString(R.string.title_key_request)

            binding.settingsView.visibility = View.GONE
            binding.statusText.text = getString(R.string.title_error_key_not_found)
        }

    }

    /**
     * Returns a new array on each call but always in the same order, which
     * onRequestPermissionsResult relies on when it compares arrays with contentEquals. Android 12
     * and later need the three runtime Bluetooth permissions as well as fine location.
     */
    class PermissionsHolder {
        fun getRequiredPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH_CONNECT
            ) else arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
    }

    private fun hasBluetoothConnectPermission(): Boolean {
        // Before Android 12, BLUETOOTH_CONNECT is not a runtime permission, so it counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun allGranted(grantResults: IntArray): Boolean {
        // An empty result array, as delivered when a request is cancelled, counts as not granted.
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Returns false only after it has started the enable prompt, whose answer comes back to
     * onActivityResult under requestCode. A missing adapter or a missing connect permission lets
     * the caller go on.
     */
    fun ensureBluetoothEnabled(requestCode: Int): Boolean {
        if (hasBluetoothConnectPermission() && BluetoothAdapter.getDefaultAdapter() != null &&
            !BluetoothAdapter.getDefaultAdapter().isEnabled
        ) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode)
            return false
        }
        return true
    }

    /**
     * If any one permission is missing, the whole set is requested again. The GPS check runs only
     * once every permission is held, and each prompt stops the caller until its result callback
     * runs.
     */
    fun ensureScanPermissions(requestCode: Int): Boolean {
        val permissions = permissionsHolder.getRequiredPermissions()
        if (permissions.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }) {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
            return false
        }

        if (isGpsDisabled()) {
            showLocationDialog(requestCode)
            return false
        }

        return true
    }

    fun isGpsDisabled(): Boolean {
        // Only the GPS provider is checked; location from the network provider alone still counts
        // as disabled.
        return !(getSystemService(LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The positive button passes requestCode on to LocationDialogListener; Cancel has no listener,
     * so the flow simply stops there.
     */
    fun showLocationDialog(requestCode: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.title_dialog_location_mode))
        builder.setPositiveButton(R.string.title_enable, LocationDialogListener(this, requestCode))
        builder.setNegativeButton(R.string.title_cancel, null)
        builder.create().show()
    }

    fun startAccessRequest() {
        // The && order means permissions are checked only after Bluetooth is on or absent. Codes 1
        // and 2 lead back here from the result callbacks.
        if (ensureBluetoothEnabled(1) && ensureScanPermissions(2)) {
            Api.requestAccess(requestAccessListener)
        }
    }

    fun startKeyRequest() {
        // Codes 3 and 4 lead back here; the camera fragment is closed before the searching state
        // is shown.
        if (ensureBluetoothEnabled(3) && ensureScanPermissions(4)) {
            popBackStackIfNeeded()
            showSearching()
            // KeyRequestCoroutine is handed to CoroutineHelper together with this activity.
            CoroutineHelper.runRequest(this, KeyRequestCoroutine(this, null))
        }
    }

    fun startCameraScan() {
        // Without camera permission the method only asks for it; code 5 makes
        // onRequestPermissionsResult call this method again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 5)
        } else {
            if (!supportsNetworkCallbacks) {
                // Below API 26 no callback keeps networkState current, so the connection is read
                // fresh on each scan attempt.
                val activeNetworkInfo: NetworkInfo? =
                    (baseContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                networkState = if (activeNetworkInfo != null && activeNetworkInfo.isConnected) 2 else 1
            }
            // Offline: the red circle and the no-internet message are shown, and
            // NoInternetRunnable runs after 2000 ms.
            if (networkState == 1) {
                popBackStackIfNeeded()
                binding.circleText.text = ""
                showStatusText(R.string.title_error_no_internet)
                setCircleState(2)
                Handler(Looper.getMainLooper()).postDelayed(NoInternetRunnable(this@MainActivity, 3), 2000)
            } else {
                // Matched on the manufacturer string; on such devices Scan Kit is used only when
                // Play services are missing, disabled or invalid.
                if (Build.MANUFACTURER.contains("HUAWEI")) {
                    val availability = GoogleApiAvailability.getInstance()
                    val status = availability.isGooglePlayServicesAvailable(this)
                    // Huawei devices without usable Google Play services scan with HMS Scan Kit
                    if (status == ConnectionResult.SERVICE_MISSING ||
                        status == ConnectionResult.SERVICE_DISABLED ||
                        status == ConnectionResult.SERVICE_INVALID
                    ) {
                        val options = HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).create()
                        // The scan result comes back to onActivityResult under code 6, and the
                        // method returns so the camera fragment is not added as well.
                        ScanUtil.startScan(this, 6, options)
                        return
                    }
                }
                // Adding the fragment only when the back stack is empty keeps repeated taps from
                // stacking cameras; the tap handler stays off until updateReaderUi restores it.
                if (supportFragmentManager.backStackEntryCount < 1) {
                    binding.innerCircle.setOnClickListener(null)
                    supportFragmentManager.beginTransaction().also {
                        it.add(R.id.camera_place, CameraFragment(), null)
                        it.addToBackStack(null)
                    }.commit()
                }
            }
        }
    }

    fun handleMobileQr(qrContent: String) {
        // The QR is checked before the key test, but its result is used only when no key exists
        // yet.
        val qrCheckResult = Api.checkMobileQR(qrContent)
        popBackStackIfNeeded()
        // A device that already holds keys is always shown Denied, whatever the QR contains.
        if (Api.getKeys().isNotEmpty()) {
            binding.progressBar.visibility = View.GONE
            showStatusText(R.string.title_denied)
            setCircleState(2)
            binding.circleText.setText("")
            Handler(Looper.getMainLooper()).postDelayed(DeniedRunnable(this, 2), 2000)
        } else {
            when (qrCheckResult) {
                MobileQRCheckResult.Valid -> {
                    showSearching()
                    // Launched in lifecycleScope, so the coroutine is cancelled when the activity
                    // is destroyed.
                    lifecycleScope.launch { CoroutineHelper.runRequest(this@MainActivity, QrCheckCoroutine(this@MainActivity, qrContent, null)) }
                }
                MobileQRCheckResult.KeyTypeAlreadyExists -> {
                    binding.progressBar.visibility = View.GONE
                    showStatusText(R.string.error_qr_detector_key_already_present)
                    setCircleState(2)
                    binding.circleText.setText("")
                    Handler(Looper.getMainLooper()).postDelayed(AlreadyPresentRunnable(this, 3), 2000)
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    showStatusText(R.string.title_error_unknown_qr)
                    setCircleState(2)
                    binding.circleText.setText("")
                    Handler(Looper.getMainLooper()).postDelayed(UnknownQrRunnable(this, 5), 2000)
                }
            }
        }
    }

    /**
     * Walks through setup steps 0 to 4: storage, camera, scan permissions, GPS and Bluetooth. A
     * step either opens a prompt under code 0 and stops, or calls the next step directly. Example:
     * storage granted, camera missing means step 0 calls step 1, which requests CAMERA; its result
     * then arrives at step 2 whether it was granted or not.
     */
    fun advanceSetupStep(currentStep: Int) {
        when (currentStep) {
            0 -> if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(storagePermission), 0)
            } else {
                advanceSetupStep(1)
            }
            1 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 0)
            } else {
                advanceSetupStep(2)
            }
            2 -> if (permissionsHolder.getRequiredPermissions().any { permission ->
                    ContextCompat.checkSelfPermission(this@MainActivity, permission) != PackageManager.PERMISSION_GRANTED
                }) {
                ActivityCompat.requestPermissions(this, permissionsHolder.getRequiredPermissions(), 0)
            } else {
                advanceSetupStep(3)
            }
            3 -> if (isGpsDisabled()) {
                // The dialog passes code 0, and onActivityResult answers code 0 by going on to
                // step 4.
                showLocationDialog(0)
            } else {
                advanceSetupStep(4)
            }
            // With a negative request code startActivityForResult delivers no result, so setup
            // ends once the enable prompt is shown.
            4 -> ensureBluetoothEnabled(-1)
        }
    }

    private fun popBackStackIfNeeded() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The immediate pop runs synchronously, so the camera fragment is gone before the
            // caller changes the circle.
            supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0 comes only from the setup location step and goes on to Bluetooth whatever
        // resultCode says.
        if (requestCode == 0) {
            advanceSetupStep(4)
        } else if (requestCode == 1 || requestCode == 2) {
            // Other codes go back to their entry point only if the user accepted; a cancelled
            // prompt ends the flow.
            if (resultCode == RESULT_OK) {
                startAccessRequest()
            }
        } else if (requestCode == 3 || requestCode == 4) {
            if (resultCode == RESULT_OK) {
                startKeyRequest()
            }
        } else if (requestCode == 6) {
            // Scan Kit puts its result in the SCAN_RESULT extra; a missing intent or extra ends
            // handling quietly.
            val obj: HmsScan? = data?.getParcelableExtra("SCAN_RESULT")
            obj ?: return

            // Must be set before handleMobileQr so that the onResume that follows does not redraw
            // the reader UI over the result.
            scanCompleted = true
            handleMobileQr(obj.originalValue)
        }

    }

    override fun onBackPressed() {
        // Restores the caption and tap handler before super pops the camera fragment.
        updateReaderUi()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = run inflate@{
            val view = layoutInflater.inflate(R.layout.main_layout, null, false)
            // id of the view that is checked; reported if it is missing
            var id = R.id.camera_place
            run bind@{
                ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@bind
                id = R.id.circle_text
                val circleText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.guideline_r_logo
                ViewBindings.findChildViewById<Guideline>(view, id) ?: return@bind
                id = R.id.guideline_t_text
                ViewBindings.findChildViewById<Guideline>(view, id) ?: return@bind
                id = R.id.inner_circle
                val innerCircle = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
                // The root serves both as the binding root and as mainLayout, so it is passed
                // twice below.
                val layout = view as ConstraintLayout
                id = R.id.outer_circle
                val outerCircle = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
                id = R.id.progressBar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@bind
                id = R.id.settings_view
                val settingsView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
                id = R.id.status_text
                val statusText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.toolbar_image
                val toolbarImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
                id = R.id.view
                ViewBindings.findChildViewById<View>(view, id) ?: return@bind
                return@inflate ActivityMainBinding(
                    layout, circleText, innerCircle, layout, outerCircle, progressBar,
                    settingsView, statusText, toolbarImage
                )
            }
            // Reached only when one of the lookups above returned null.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
        setContentView(binding.root)
        // Check API version
        if (supportsNetworkCallbacks) {
            val request: NetworkRequest = NetworkRequest.Builder().build()
            (baseContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
                request,
                networkCallback
            )
        }

        if (Api.getKeys().isEmpty()) {
            binding.settingsView.visibility = View.GONE
        }

        // Defaults to true, so setup runs on first launch only; the flag is stored as false
        // straight away, even if setup stops at a prompt.
        if (getSharedPreferences("evtenoPreferences", MODE_PRIVATE).getBoolean("REQUEST_ALL_PERMISSIONS_STORAGE_KEY", true)) {
            advanceSetupStep(0)
            this.getSharedPreferences("evtenoPreferences", MODE_PRIVATE).edit().putBoolean("REQUEST_ALL_PERMISSIONS_STORAGE_KEY", false).apply()
        }

        binding.toolbarImage.setOnLongClickListener(WallpaperLongClickListener(this@MainActivity))
        // Registration happens in onCreate, because activity result launchers must be registered
        // before the activity is started.
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), ResultForwarder(this@MainActivity))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent is what lets onResume read its MODE extra.
        setIntent(intent)
    }


    override fun onPause() {
        // Leaving the screen always closes the camera fragment.
        popBackStackIfNeeded()
        super.onPause()
    }

    override fun onDestroy() {
        // Paired with the registration in onCreate under the same API check.
        if (supportsNetworkCallbacks) {
            (baseContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The blocked-permissions dialog is built on every call but shown only when codes 2, 4 or
        // 5 come back denied.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.warning_permissions_blocked)
        builder.setPositiveButton(R.string.title_open_app_settings, OpenSettingsListener(this@MainActivity))
        builder.setNegativeButton(R.string.title_cancel, DialogCancelListener.instance)
        val dialog = builder.create()
        // Setup requests all share code 0, so the step is found from which permission array was
        // asked for, and setup moves on whatever was granted. Example: on Android 13 an array of
        // READ_MEDIA_IMAGES alone continues at step 1.
        if (requestCode == 0) {
            when {
                permissions.contentEquals(arrayOf(storagePermission)) -> {
                    advanceSetupStep(1)
                }
                permissions.contentEquals(arrayOf(android.Manifest.permission.CAMERA)) -> {
                    advanceSetupStep(2)
                }
                permissions.contentEquals(permissionsHolder.getRequiredPermissions()) -> {
                    advanceSetupStep(3)
                }
            }
        } else if (requestCode == 2) {
            if (allGranted(grantResults)) startAccessRequest() else dialog.show()
        } else if (requestCode == 4) {
            if (allGranted(grantResults)) startKeyRequest() else dialog.show()
        } else if (requestCode == 5) {
            if (allGranted(grantResults)) startCameraScan() else dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // 0 means no backdrop, 1 means the image file saved in the app's private UKEY directory,
        // and any other value is tried as a drawable resource id.
        val backgroundImageLink = getSharedPreferences("evtenoPreferences", MODE_PRIVATE).getInt("IMAGE_LINK", 0)
        val backdrop = when (backgroundImageLink) {
            0 -> null
            1 -> {
                val image1 = File(getDir("UKEY", MODE_PRIVATE), "backgroundImage.jpg")
                var bitmap = FileInputStream(image1).use { BitmapFactory.decodeStream(it) }
                // A landscape image is turned 90 degrees to portrait; for example 1920x1080
                // becomes 1080x1920.
                if (bitmap.height < bitmap.width) {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
                BitmapDrawable(resources, bitmap)
            }
            else -> try {
                ContextCompat.getDrawable(this, backgroundImageLink)
            } catch (e: Exception) {
                null
            }
        }
        if (backdrop != null) {
            binding.mainLayout.background = backdrop
        }
        hideSystemUi()
        // SystemUiListener is set on every resume, next to the hideSystemUi call above it.
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiListener(this))

        // Regular flow
        val newIntent = intent
        // The intent is cleared once it has been handled, so any later resume goes to the else
        // branch below.
        if (newIntent != null) {

            if (newIntent.getSerializableExtra("MODE") != null) {
                // Only BLE and QR start anything; other RequestKeyOption values leave the screen
                // as it is.
                val mode = newIntent.getSerializableExtra("MODE") as RequestKeyOption
                when (mode) {
                    RequestKeyOption.BLE -> startKeyRequest()
                    RequestKeyOption.QR -> startCameraScan()
                    else -> {
                    }
                }
            } else {
                updateReaderUi()
            }
            setIntent(null)
        } else { // resuming from interim state (screen was paused at some point)
            if (!scanCompleted) { // we did not request scanning before
                updateReaderUi()
            } else { // force the scanCompleted to false state
                // scanCompleted is true here, so this sets it to false, and only the next resume
                // will redraw the reader UI.
                scanCompleted = !scanCompleted
            }

        }
    }

    override fun onStop() {
        // Clears the NFC listener that updateReaderUi registers whenever keys exist.
        Api.setNfcRequestListener(null)
        super.onStop()
    }


    /**
     * Resets to the grey idle circle. Without keys it shows the key-request caption with a
     * slide-in status line; with keys the status line is cleared.
     */
    fun showIdle() {
        updateReaderUi()
        setCircleState(3)

        binding.circleText.setTextColor(ContextCompat.getColor(this, R.color.circle_text_grey))

        if (Api.getKeys().isEmpty()) {
            binding.statusText.text = getString(R.string.title_error_key_not_found)
            binding.statusText.animation = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_from_down)
            binding.statusText.animate()
            binding.circleText.setText(R.string.title_key_request)
        } else {
            binding.statusText.text = ""
        }
    }

    /**
     * Both tap handlers are removed while a request runs; updateReaderUi is what puts them back.
     */
    fun showSearching() {
        binding.progressBar.visibility = View.VISIBLE

        binding.statusText.text = ""

        setCircleState(5)
        binding.innerCircle.setOnClickListener(null)
        binding.settingsView.setOnClickListener(null)
        binding.circleText.text = getString(R.string.title_searching)
        binding.circleText.setTextColor(ContextCompat.getColor(baseContext, R.color.white))
    }

    /**
     * Makes the status line visible, because other paths may leave it hidden, then sets 18 sp text
     * and a slide-in.
     */
    fun showStatusText(textId: Int) {
        binding.statusText.visibility = View.VISIBLE

        val text = getString(textId)
        binding.statusText.textSize = 18f
        binding.statusText.text = text
        binding.statusText.animation = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_from_down)
        binding.statusText.animate()
    }

    /**
     * Serves both the access request started from startAccessRequest and the NFC requests
     * registered in updateReaderUi. Every outcome hides the progress bar first.
     */
    val requestAccessListener: Api.RequestAccessListener = object : Api.RequestAccessListener {
        override fun result(result: Api.RequestAccessResult) {

            binding.progressBar.visibility = View.GONE

            when (result) {
                // Accepted shows blue and Granted green, both with the key-checking caption, and
                // each posts its own runnable after 2000 ms.
                Api.RequestAccessResult.Accepted -> {
                    setCircleState(4)
                    binding.circleText.text = this@MainActivity.getString(R.string.title_key_checking)
                    Handler(Looper.getMainLooper()).postDelayed(KeyCheckingRunnable(this@MainActivity, 4), 2000)
                }
                Api.RequestAccessResult.Granted -> {
                    this@MainActivity.setCircleState(1)
                    this@MainActivity.binding.circleText.text = this@MainActivity.getString(R.string.title_key_checking)
                    Handler(Looper.getMainLooper()).postDelayed(GrantedRunnable(this@MainActivity, 4), 2000)
                }
                Api.RequestAccessResult.Denied -> {
                    setCircleState(2)
                    binding.circleText.text = this@MainActivity.getString(R.string.title_denied)
                    Handler(Looper.getMainLooper()).postDelayed(DeniedRunnable(this@MainActivity, 2), 2000)
                }
                // Both outcomes show the reader-not-found message on a red circle and go back to
                // idle after 2000 ms.
                Api.RequestAccessResult.BluetoothPowerOff,
                Api.RequestAccessResult.Error -> {
                    binding.circleText.text = ""
                    setCircleState(2)
                    binding.statusText.setText(R.string.title_error_not_found_reader)
                    Handler(Looper.getMainLooper()).postDelayed(ReturnToIdleRunnable(this@MainActivity), 2000)
                }
                // These two outcomes go to idle at once and then replace the status line that
                // showIdle set.
                Api.RequestAccessResult.NoAccessKeyForReader -> {
                    showIdle()
                    binding.statusText.setText(R.string.title_error_key_not_found)
                    binding.circleText.text = ""
                }
                Api.RequestAccessResult.Unidentified -> {
                    showIdle()
                    binding.statusText.setText(R.string.title_access_unidentified)
                    binding.circleText.text = ""
                }
                else -> {
                    // Any other result clears the status line and goes to idle.
                    binding.statusText.text = ""
                    showIdle()
                }
            }
        }

        override fun started() {
            // Called when a request begins, so the searching state comes before any result.
            showSearching()
        }
    }

    companion object {
        /**
         * Shared through the companion object, so setup and the scan checks use the same
         * permission list.
         */
        val permissionsHolder = PermissionsHolder()

        /**
         * Android 13 and later read images through READ_MEDIA_IMAGES.
         */
        val storagePermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            android.Manifest.permission.READ_MEDIA_IMAGES
        } else {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        }

        /**
         * Static for Java callers. A Success shows the received caption on green; any other result
         * shows Denied on red. Either way, ResultDisplayRunnable runs after 2000 ms.
         */
        @JvmStatic
        fun handleKeyResult(activity: MainActivity, result: RequestKeyFromServerResult) {
            activity.binding.progressBar.visibility = View.GONE
            if (result is Success) {
                activity.binding.statusText.text = ""
                activity.setCircleState(1)
                activity.binding.circleText.text = activity
                    .getString(R.string.title_received)
                activity.binding.circleText.setTextColor(ContextCompat.getColor(activity.baseContext, R.color.white))
            } else {
                activity.setCircleState(2)
                activity.binding.circleText.text = activity.getString(R.string.title_denied)
                activity.binding.circleText.setTextColor(ContextCompat.getColor(activity.baseContext, R.color.white))
            }
            Handler(Looper.getMainLooper()).postDelayed(ResultDisplayRunnable(activity, 8), 2000)
        }
    }

    /**
     * An ML Kit client limited to QR codes, created along with the activity and wrapped in
     * ScannerClient.
     */
    val scannerClient: ScannerClient = run {
        val scanClient = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        )
        ScannerClient(scanClient)
    }
}
