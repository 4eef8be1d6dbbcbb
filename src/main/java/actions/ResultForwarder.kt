package actions

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.keyrequest2.QrCodeReader
import kotlinx.coroutines.launch
import org.evteno.acid.MainActivity

/**
 * Reads the QR code of the picked image with the screen's QR-only scanner and hands its text to
 * handleMobileQr. A cancelled pick does nothing.
 */
class ResultForwarder(private val activity: MainActivity) : ActivityResultCallback<Uri?> {

    override fun onActivityResult(result: Uri?) {
        result ?: return
        activity.lifecycleScope.launch {
            val bitmap = activity.contentResolver.openInputStream(result).use { BitmapFactory.decodeStream(it) }
            activity.handleMobileQr(QrCodeReader(activity.scannerClient.scanClient).readQrCode(bitmap))
        }
    }
}
