package com.garleza.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`): starts the real PosApplication and
 * MainActivity under Robolectric against the stand-ins, prints the text the screen shows and saves a
 * screenshot to target/screenshots/start.png. Not part of the test suite (its name matches no test
 * pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println("== The screen shows:")
        screenText(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${file.absolutePath}")
        println("== Activation codes: ${backend.unusedActivationCodes().joinToString { "${it.code} (store ${it.storeId}, lane ${it.laneCode})" }}")
    }

    private fun screenText(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf(String::isNotBlank)) +
            node.children.flatMap(::screenText)

    companion object {
        private val standIns = StandIns()
        private val backend = standIns.backend

        @JvmStatic
        @BeforeClass
        fun startStandIns() = standIns.start()
    }
}
