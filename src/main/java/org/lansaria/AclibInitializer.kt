package org.lansaria

import android.content.Context
import androidx.startup.Initializer
import org.lansaria.valvoRio.backgroundValvoRio.RequesterForegroundService

/**
 * Induláskor elmenti az application contextet és elindítja a [RequesterForegroundService]-t
 */
class AclibInitializer: Initializer<AclibInitializer.InitializationResult> {

    class InitializationResult

    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf()

    override fun create(context: Context): InitializationResult {
        // A null application context leaves any previously stored context in place.
        context.applicationContext?.let {
            applicationContext = it
        }

        // A failed service start must not abort initialization; a result is returned either way.
        try {
            RequesterForegroundService.ForegroundServiceStarter.start(context)
        } catch (e: Exception){
            // a szolgáltatás indításának hibáját figyelmen kívül hagyjuk
        }

        return InitializationResult()
    }
}
