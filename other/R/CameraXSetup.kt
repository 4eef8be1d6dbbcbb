/*
 * Sets cameraX and appContext on the shared CameraXProvider.instance and returns it, so each call
 * overwrites that same singleton's fields.
 */
package R

import android.content.Context
import app.util.ContextUtil
import camera.analysis.ContextProvider

class CameraXSetup(@JvmField val context: Context) : (ContextProvider) -> CameraXProvider {

    override fun invoke(baseContextProvider: ContextProvider): CameraXProvider = CameraXProvider.instance.also {
        it.cameraX = baseContextProvider
        it.appContext = ContextUtil.getApplicationContext(context)
    }
}
