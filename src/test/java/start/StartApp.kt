package start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import keyserver.KeyServer
import org.evteno.acid.EvteNo
import org.evteno.acid.MainActivity
import org.evteno.acid.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.lansaria.Api
import org.lansaria.applicationContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host: `./build.sh test -Dtest=StartApp`. Robolectric creates the real
 * application (EvteNo), androidx.startup's provider runs AclibInitializer, the key server stand-in
 * listens at the app's key server address, and MainActivity opens. It checks each step, prints the
 * texts the screen shows and saves the screen to target/screen.png. `./build.sh test` runs it too.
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
            assertTrue(app is EvteNo)
            val addresses = mapOf(
                "basePermanentKeyServerUrl" to R.string.basePermanentKeyServerUrl,
                "basePermanentKeyServerUrlV2" to R.string.basePermanentKeyServerUrlV2,
            )
            addresses.forEach { (name, id) -> assertEquals(app.getString(id), GlobalContext.get().get<String>(named(name))) }
            assertSame(app, applicationContext)
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            assertEquals(app.getString(R.string.title_key_request), activity.binding.circleText.text.toString())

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
