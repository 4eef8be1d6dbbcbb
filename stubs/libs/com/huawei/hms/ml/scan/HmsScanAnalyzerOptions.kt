// Stand-in for Huawei scan kit's com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (the kit is not
// served): the code types a scan looks for.
package com.huawei.hms.ml.scan

/** [mode] is an OR of HmsScan's _SCAN_TYPE bits. */
class HmsScanAnalyzerOptions private constructor(val mode: Int) {

    class Creator {
        private var mode = 0

        fun setHmsScanTypes(type: Int, vararg moreTypes: Int) = apply {
            mode = moreTypes.fold(type) { all, it -> all or it }
        }

        fun create() = HmsScanAnalyzerOptions(mode)
    }
}
