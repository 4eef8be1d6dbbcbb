/*
 * Application startup: starts Koin with the application module, then makes sure a log file exists
 * under the app's files directory and publishes both the file and a file-backed logger through
 * LogConfig.
 */
package org.evteno.acid

import android.app.Application
import app.config.applicationModule
import app.keyrequest2.LogConfig
import java.io.File
import java.util.logging.FileHandler
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class EvteNo : Application() {
    override fun onCreate() {
        super.onCreate()

        /**
         * Init the DI with Koin
         */
        startKoin {
            androidContext(this@EvteNo)
            modules(listOf(applicationModule))
        }

        /**
         * Logger
         */
        val folder = File(this.filesDir, "log_files")
        // mkdir creates only the last folder level, which is enough because filesDir itself
        // already exists.
        if (!folder.exists())
            folder.mkdir()

        val logFile = File(folder, "log_file.txt")
        if (!logFile.exists())
            logFile.createNewFile()

        // Set before the handler is attached, so LogConfig.logFile points at the file even when
        // the FileHandler below fails.
        LogConfig.logFile = logFile

        val log = Logger.getLogger("EvteNo")
        try {
            val fh = FileHandler(logFile.absolutePath)
            log.addHandler(fh)
            fh.formatter = SimpleFormatter()
        } catch (e: Exception) {
            // With no file handler attached, this message reaches only the logger's parent
            // handlers.
            log.severe("Cannot create logger (" + e.message + ")")
        }

        // Published in both outcomes, so LogConfig.logger is set after onCreate either way.
        LogConfig.logger = log
    }
}
