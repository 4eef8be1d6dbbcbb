package app.pushaction

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.lansaria.timeKeyManagerOrNull

/**
 * Turns a push's data into the action data["action"] names: "activate" (mobile_qr, mobile_id,
 * start, end) confirms and stores a time key, "deactivate" (mobile_qr) removes it. Other pushes
 * have no action; without a time key configuration the actions do nothing.
 */
class PushActionFactory(val context: Context) {

    fun create(data: Map<String, String>): (() -> Unit)? {
        val mobileQr = data[MOBILE_QR] ?: return null
        return when (data[ACTION]) {
            ACTIVATE -> {
                {
                    runBlocking {
                        timeKeyManagerOrNull()?.confirmKey(
                            mobileQr, data.getValue(MOBILE_ID), data.getValue(START).toInt(), data.getValue(END).toInt()
                        )
                    }
                }
            }
            DEACTIVATE -> { { timeKeyManagerOrNull()?.removeKey(mobileQr) } }
            else -> null
        }
    }

    companion object {
        const val ACTION = "action"
        const val ACTIVATE = "activate"
        const val DEACTIVATE = "deactivate"
        const val MOBILE_QR = "mobile_qr"
        const val MOBILE_ID = "mobile_id"
        const val START = "start"
        const val END = "end"
    }
}
