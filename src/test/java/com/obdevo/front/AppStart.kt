/*
 * Starts MainActivity under Robolectric against TestBackend's stub, prints every text on the first
 * screen and saves the window as a PNG. BackendRule has order 0, so it resets the stub and sets
 * the API URL before the compose rule launches the activity. Native graphics mode lets the decor
 * view draw real pixels into the bitmap.
 */
package com.obdevo.front

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the backend stand-in, then MainActivity under Robolectric; prints the
 * first screen's texts and saves it as target/start/first-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("[start] backend stand-in at ${TestBackend.stub.baseUrl}")
        // The screenshot and text dump run only after the login button's text is composed, so they
        // never capture an empty window.
        compose.waitForText("Iniciar sesion")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            root.children.flatMap { it.allTexts() }.forEach { println("[start] text: $it") }
        }
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's laid-out size; when the window fills the screen, the
        // 411x891dp xxhdpi qualifiers give 1233x2673 pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs creates the target/start folder on the first run; on later runs it finds the
        // folder there and the PNG is overwritten.
        val out = File("target/start/first-screen.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot: ${out.absolutePath}")
    }
}

/**
 * Gathers a node's Text values, then its EditableText, then its descendants' texts depth-first, so
 * a parent's strings come before its children's.
 */
private fun androidx.compose.ui.semantics.SemanticsNode.allTexts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }.orEmpty() +
        children.flatMap { it.allTexts() }
