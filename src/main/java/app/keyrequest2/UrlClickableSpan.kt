/*
 * Makes a span of text that, when tapped, opens its url through an ACTION_VIEW intent started from
 * the given SettingsActivity.
 */
package app.keyrequest2

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import org.evteno.acid.SettingsActivity

class UrlClickableSpan(private val url: String, private val activity: SettingsActivity): ClickableSpan() {
    override fun onClick(view: View) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        activity.startActivity(intent)
    }
}
