/*
 * Decodes the image behind a URI and passes the bitmap to the activity's QR reader, whose result
 * the activity shows. It marks imageLoading before doing any work. Any failure turns the status
 * red, removes the action button's listener and resets the activity two seconds later.
 */
package org.evteno.acid

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import java.io.BufferedInputStream

class ImageLoadCoroutine(private val activity: MainActivity, private val uri: Uri?) {
    suspend fun run() {
        activity.supportFragmentManager.N()
        activity.imageLoading = true
        // A null URI skips decoding, and the activity is reset right away.
        if (uri == null) {
            activity.resetState()
            return
        }

        try {
            // reset text fields
            activity.binding.keyText.setText("")
            activity.binding.messageText.setText("")

            // open image input stream
            val inputStream = activity.baseContext.contentResolver.openInputStream(uri)
                ?: return
            inputStream.use { stream ->
                BufferedInputStream(stream).use { inputStream ->
                    val image = BitmapFactory.decodeStream(inputStream)
                    // If the stream cannot be decoded, the bitmap is null, so the !! throws and
                    // the catch below reports the error.
                    val intent = activity.qrCodeReader.readQrCode(image!!)
                    activity.showResult(intent)
                    image.recycle()
                }
            }
        } catch (e: Exception) {
            activity.setStatus(MainActivity.MessageStatus.StatusColor.RED)
            activity.setMessage(R.string.message_request_error)
            //disable onclick listener
            activity.binding.actionButton.setOnClickListener(null)
            activity.binding.messageText.setText("")
            // The delay leaves the error message on screen for two seconds before resetState runs.
            Handler().postDelayed({ activity.resetState() }, 2000)
        }
    }
}
