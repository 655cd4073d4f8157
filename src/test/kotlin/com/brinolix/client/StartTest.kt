/*
 * The program's start: TxApplication and MainActivity as Android creates them, against
 * the stand-in backend. Prints the texts the first screen shows and saves a PNG of it to
 * target/start-screen.png, as a person launching the app would see it.
 */
package com.brinolix.client

import android.graphics.Bitmap
import android.graphics.Canvas
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun startsSignedOutOnTheWelcomeScreen() {
        waitForText("Log in")
        val texts = compose.shownTexts()
        println("First screen shows:\n" + texts.joinToString("\n") { "  $it" })
        File("target").mkdirs()
        val screen = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }
}
