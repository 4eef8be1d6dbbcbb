// Stand-in for Huawei scan kit's com.huawei.hms.hmsscankit.ScanUtil (the kit is not served): starts
// the kit's scan activity for a result; the result's "SCAN_RESULT" extra carries an HmsScan.
package com.huawei.hms.hmsscankit

import android.app.Activity
import android.content.Intent
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

object ScanUtil {
    /** The kit's scan activity, which ships inside the kit. */
    private const val SCAN_ACTIVITY = "com.huawei.hms.hmsscankit.ScanKitActivity"

    /** Returns 0 once the scan activity is asked for; its result reaches onActivityResult(requestCode). */
    @JvmStatic
    fun startScan(activity: Activity, requestCode: Int, options: HmsScanAnalyzerOptions): Int {
        val intent = Intent().setClassName(activity, SCAN_ACTIVITY).putExtra("ScanFormatValue", options.mode)
        activity.startActivityForResult(intent, requestCode)
        return 0
    }
}
