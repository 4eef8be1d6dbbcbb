/*
 * Groups unrelated static helpers with a small ValueSupplier whose kind chooses which G5 value get
 * returns. The other helpers build log lines and round nanosecond counts into short padded unit
 * strings. They also build a barcode scanner from registered components, rotate or flip GL texture
 * matrices about the image centre, and store or type-check Bundle values.
 */
package app.util

import android.opengl.Matrix
import android.os.Bundle
import barcode.ScannerOptions
import com.google.android.gms.internal.measurement.G5
import components.ComponentContext
import logging.LogEntry
import logging.LogSource
import measurement.PropertyKeys
import measurement.ValueSupplier
import scanning.BarcodeDetector
import scanning.BarcodeScanner
import scanning.BarcodeScannerFactory
import scanning.ScannerVariant
import vision.LibraryInfo
import java.util.concurrent.Executor
import java.util.logging.Logger

class Helpers(@JvmField val kind: Int) : ValueSupplier {

    override fun get(): Any? {
        // PropertyKeys is read first so that it is loaded before the value is fetched.
        return when (kind) {
            // Kind 3 returns m0() and kind 4 returns U(). Any other kind, including intSource's 5,
            // returns t() converted to Int.
            3 -> {
                PropertyKeys.keys
                G5.b.get().m0()
            }
            4 -> {
                PropertyKeys.keys
                G5.b.get().U()
            }
            else -> {
                PropertyKeys.keys
                G5.b.get().t().toInt()
            }
        }
    }

    companion object {

        @JvmField
        val objectSource = Helpers(3)
        @JvmField
        val listSource = Helpers(4)
        @JvmField
        val intSource = Helpers(5)


        /**
         * Logs the entry's id under the source's name, with [objName] padded to 22 characters.
         */
        @JvmStatic
        fun logEntry(logger: Logger, log: LogEntry, featureName: LogSource, objName: String) {

            // For example, objName "x" is padded with 21 spaces before ": ". padEnd never shortens
            // a name, so names longer than 22 characters are kept whole.
            logger.fine(featureName.name +
                " " +
                objName.padEnd(22) +
                ": " +
                log.id)

        }

        @JvmStatic
        fun formatDuration(ntimeInNanoseconds: Long): String {

            var timeInNanoseconds = ntimeInNanoseconds
            // Each branch adds half a unit, with the sign of the value, before integer division,
            // which rounds to the nearest unit. The limits sit half a unit below 1000, so a value
            // that would round to 1000 moves up a unit. For example, 999,499 ns gives (999,499 +
            // 500) / 1000 = 999 µs, while 999,500 ns gives 1 ms.
            val statement =
                if (timeInNanoseconds <= -999500000) {
                    val seconds = (timeInNanoseconds - 500000000) / 1000000000
                    "$seconds s "
                } else if (timeInNanoseconds <= -999500) {
                    val milliseconds = (timeInNanoseconds - 500000) / 1000000
                    "$milliseconds ms"
                } else if (timeInNanoseconds <= 0) {
                    val microseconds = (timeInNanoseconds - 500) / 1000
                    "$microseconds \u00b5s"
                } else if (timeInNanoseconds < 999500) {
                    val microseconds = (timeInNanoseconds + 500) / 1000
                    "$microseconds \u00b5s"
                } else if (timeInNanoseconds < 999500000) {
                    val milliseconds = (timeInNanoseconds + 500000) / 1000000
                    "$milliseconds ms"
                } else {
                    val seconds = (timeInNanoseconds + 500000000) / 1000000000
                    "$seconds s "
                }

            // Left-pads to six characters, so "5 ms" becomes "  5 ms". The seconds suffix "s " is
            // two characters wide, like "ms", so the columns line up.
            val statement2 = "%6s"
            return String.format(statement2, statement)

        }

        // Create a barcode scanner with the options.
        @JvmStatic
        fun createDetector(qrCodeOnly: ScannerOptions): BarcodeScanner {

            // Gets the registered factory, then its detector for these options and its executor.
            val componentRegistrar = ComponentContext.getInstance().get(BarcodeScannerFactory::class.java)

            val optionalModuleClient: BarcodeDetector =
                componentRegistrar.detectorHolder.get(qrCodeOnly) as BarcodeDetector

            val executor: Executor = componentRegistrar.executorHolder.executor.get() as Executor

            // The scanner is tagged as the bundled barcode-scanning library or as the Play
            // services variant, depending on ScannerVariant.
            val gmsType =
                if (ScannerVariant.isBundled()) LibraryInfo.of("barcode-scanning") else LibraryInfo.of("play-services-mlkit-barcode-scanning")

            return BarcodeScanner(
                qrCodeOnly,
                optionalModuleClient,
                executor,
                gmsType
            );

        }

        @JvmStatic
        fun rotateAroundCenter(matrix: FloatArray, rotationDegrees: Float) {
            // Center the image
            Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f)
            // translateM and rotateM post-multiply the matrix, so the result is T·R·T⁻¹. Texture
            // coordinates therefore turn about (0.5, 0.5) instead of the origin.
            Matrix.rotateM(matrix, 0, rotationDegrees, 0f, 0f, 1f)
            Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f)
        }

        @JvmStatic
        fun flipVertically(matrix: FloatArray) {
            Matrix.translateM(matrix, 0, 0f, 0.5f, 0f)
            // The same pattern with a y scale of -1 about y = 0.5 maps v to 1 - v and leaves u
            // unchanged.
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f)
            Matrix.translateM(matrix, 0, -0f, -0.5f, 0f)
        }

        @JvmStatic
        fun putValue(bundle: Bundle, o: Any) {

            // Doubles and Longs keep their type under "value". Anything else, such as an Int, is
            // stored as its string, so 5 becomes "5".
            when (o) {
                is Double -> {
                    bundle.putDouble("value", o)
                }
                is Long -> {
                    bundle.putLong("value", o)
                }
                else -> {
                    bundle.putString("value", o.toString())
                }
            }

        }

        /**
         * Checks that two potentially `null` objects are equal. Two null values are considered equal.
         *
         * @param first the first object to compare
         * @param second the second object to compare
         * @return true if they are equal
         */
        @JvmStatic
        fun equalsNullSafe(first: Any?, second: Any?): Boolean {

            return if (first === second) {
                true
            } else {
                // This is reached only when the references differ, so a single null argument gives
                // false, and otherwise equals decides.
                null != first && first == second
            }

        }

        @JvmStatic
        fun getTypedValue(data: Bundle, key: String, type: Class<*>, defaultValue: Any?): Any? {

            // A missing key or a stored null returns defaultValue without a type check. A present
            // value must be an instance of type or a subclass of it, or an IllegalStateException
            // is thrown.
            val `object` = data[key] ?: return defaultValue
            val objectType: Class<*> = `object`::class.java
            if (!type.isAssignableFrom(objectType)) {
                throw IllegalStateException(
                    "Invalid conditional user property field type. '" +
                        key +
                        "' expected [" +
                        type.canonicalName +
                        "] but was [" +
                        objectType.canonicalName +
                        "]"
                )
            }
            return `object`
        }
    }

}
