package start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.startup.InitializationProvider
import keyserver.KeyServer
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host: `./build.sh test -Dtest=StartApp`. Robolectric creates the real
 * application (EvteNo), androidx.startup's provider runs AclibInitializer, the key server stand-in
 * listens at the app's key server address, and MainActivity opens. It prints the texts the screen
 * shows and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /** EvteNo started Koin; stopped so that tests run after it in the same JVM can start it again. */
    @After
    fun stop() = stopKoin()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        KeyServer.sharedAt(app.getString(R.string.application_context)).use { server ->
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File("target/screen.png").also { it.parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            println("application: ${app.javaClass.name}, key server: ${server.url}, keys: ${Api.getKeys().size}")
            println("circle: ${activity.binding.circleText.text}, status: ${activity.binding.statusText.text}, screenshot: $file")
        }
    }
}
