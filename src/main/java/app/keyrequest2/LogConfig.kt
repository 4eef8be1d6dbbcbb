package app.keyrequest2

import java.io.File
import java.util.logging.Logger

/**
 * The app's log file and file logger, set by EvteNo at start.
 */
object LogConfig {
    var logFile: File? = null
    var logger: Logger? = null
}
