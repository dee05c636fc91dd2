package com.galdedor.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.debug.ScreenshotHostActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (the build's test run leaves it out): launches
 * MainActivity through the manifest on a fresh local database, or ScreenshotHostActivity with the
 * extras given as -Dfixture.<extra>=<value>, prints the text the screen shows and writes a PNG
 * screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val extras = System.getProperties().stringPropertyNames().filter { it.startsWith("fixture.") }
        val intent = if (extras.isEmpty()) {
            Intent(appContext, MainActivity::class.java)
        } else {
            Intent(appContext, ScreenshotHostActivity::class.java).apply {
                extras.forEach { key ->
                    val value = System.getProperty(key)
                    val name = key.removePrefix("fixture.")
                    if (name == "widthDp") putExtra(name, value.toInt()) else putExtra(name, value)
                }
            }
        }
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            // The first frame may still be loading from the database.
            runCatching { compose.waitUntil(5_000) { compose.screenText().none { it == "正在让这一层慢慢显现。" } } }
            val name = intent.component!!.shortClassName.substringAfterLast('.')
            println("== $name shows:")
            compose.screenText().forEach(::println)
            scenario.onActivity { activity ->
                val view = activity.window.decorView.rootView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: ${file.absolutePath}")
            }
        }
    }
}
