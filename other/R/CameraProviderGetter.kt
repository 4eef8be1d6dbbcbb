/*
 * Ignores its argument and returns the stored provider's cameraProvider.
 */
package R

import camera.analysis.ContextProvider

class CameraProviderGetter(@JvmField val cameraX: ContextProvider) : (Void?) -> Any? {
    override fun invoke(void: Void?): Any? = cameraX.cameraProvider
}
