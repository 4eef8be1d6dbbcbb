package app.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import org.evteno.acid.MainActivity
import org.evteno.acid.WallpaperSettingsActivity

/**
 * Asks for the storage permission if it is missing and, once it is held, lets the user pick an
 * image; the activity's onActivityResult keeps it as the background. Made in onViewCreated, while
 * the fragment may still register for a result.
 */
class PermissionRequestListener(private val fragment: PermissionFragment) : View.OnClickListener {
    private val permissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) pickImage()
        }

    override fun onClick(view: View) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), MainActivity.storagePermission) == PackageManager.PERMISSION_GRANTED) {
            pickImage()
        } else {
            permissionLauncher.launch(MainActivity.storagePermission)
        }
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        @Suppress("DEPRECATION")
        fragment.requireActivity().startActivityForResult(intent, WallpaperSettingsActivity.PICK_IMAGE_REQUEST)
    }
}
