/*
 * Fills the key request dialog when it is created. It inflates the layout and attaches listeners
 * to the request, cancel and existing-keys buttons. The existing-keys button and the request
 * options are shown only when Api.getKeys() returns a non-empty list. The window is then made full
 * width, sized to its content and given a transparent background, so only the layout's own drawing
 * is visible.
 */
package app.keyrequest2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import org.evteno.acid.R
import org.lansaria.Api

/**
 * A dialog offering the key request options.
 */
class KeyRequestDialog(
    context: Context,
    val requestKeyCallback: MenuOptionHandler,
    val closeCallback: DialogCloseCallback,
) : Dialog(context) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.request_key_dialog)

        val requestButton = findViewById<TextView>(R.id.request_key_button)
        requestButton.setOnClickListener(RequestKeyButtonListener(this))

        val cancelButton = findViewById<TextView>(R.id.cancel_button)
        cancelButton.setOnClickListener(CancelButtonListener(this))

        // Hide the existing keys button if there are no keys
        val existingKeys = findViewById<TextView>(R.id.existing_keys_button)
        // Api.getKeys() is called here and again for the request options, so each visibility comes
        // from its own call.
        existingKeys.visibility =
            if (Api.getKeys().isNotEmpty()) View.VISIBLE
            else View.GONE
        existingKeys.setOnClickListener(
            ExistingKeysButtonListener(this, existingKeys)
        )

        // Hide the request options when there are no keys
        val requestOptions = findViewById<View>(R.id.request_options)
        requestOptions.visibility =
            if (Api.getKeys().isNotEmpty()) View.VISIBLE
            else View.GONE

        this.setOnDismissListener(DialogDismissListener(this))

        val window = window
        if (window != null) {
            // The current attributes are copied first, so only width and height change and all
            // other window settings are kept.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            // Sets Size
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams

            // Transparent window background
            window.setBackgroundDrawable(
                ColorDrawable(
                    Color.parseColor(
                        "#00ffffff"
                    )
                )
            )
        }
    }
}
