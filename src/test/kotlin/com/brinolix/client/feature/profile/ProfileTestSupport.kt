/*
 * What the profile tests share: signing in as a fresh user (for jobs that change the user, so the
 * seeded demo user stays as it is), the drawer item that opens a page, typing by visible text, and
 * picked files handed back to the screen as the system's photo or PDF picker would, through a
 * provider that tells their type.
 */
package com.brinolix.client.feature.profile

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.TestUser
import com.brinolix.client.testing.inView
import com.brinolix.client.testing.registerUser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Signs in through the app as a newly registered user. */
fun AppTest.signInAsNewUser(phone: String? = null): TestUser = backend.registerUser(phone = phone).also { signIn(it.email) }

/** Taps the drawer item [label] (the closed drawer's items are in the tree once signed in, off screen). */
fun AppTest.openFromDrawer(label: String) {
    waitForText(label)
    compose.onAllNodes(hasText(label) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
}

/** Replaces what the text field labelled [label] holds with [text]. */
fun AppTest.typeInto(label: String, text: String) {
    waitForText(label)
    compose.onNode(hasSetTextAction() and hasText(label)).inView().performTextReplacement(text)
}

/** Types a one-time [code] into the screen's code field. */
fun AppTest.enterCode(code: String) {
    compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(hasSetTextAction()).performTextReplacement(code)
}

/** Whether some node shows [text] now (exactly, unless [substring]). */
fun AppTest.shows(text: String, substring: Boolean = false): Boolean =
    compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/**
 * Answers the picker the screen launched last with [file] (of [mimeType]; null: a type the provider
 * can't tell), as the system's photo or document picker would.
 */
fun AppTest.pickFile(file: File, mimeType: String?) {
    PickedFiles.register()
    val uri = Uri.parse("content://${PickedFiles.AUTHORITY}/${file.name}")
    PickedFiles.files[file.name] = file to mimeType
    shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    val activity = shadowOf(compose.activity)
    val launched = activity.nextStartedActivityForResult
    activity.receiveResult(launched.intent, Activity.RESULT_OK, Intent().setData(uri))
    compose.waitForIdle()
}

/** A file named [name] of [size] bytes in the temporary folder. */
fun tempFile(name: String, size: Int): File =
    File.createTempFile("picked", "").parentFile!!.resolve(name).apply { writeBytes(ByteArray(size) { 7 }) }

/** Gives the picked files' type, name and size, as a picker's provider does (Robolectric serves the bytes). */
class PickedFiles : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.brinolix.client.test.picked"
        val files = HashMap<String, Pair<File, String?>>()

        fun register() {
            val resolver = RuntimeEnvironment.getApplication().contentResolver
            if (resolver.acquireContentProviderClient(AUTHORITY)?.also { it.close() } == null) {
                Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
            }
        }
    }

    private fun entry(uri: Uri) = files[uri.lastPathSegment]

    override fun onCreate() = true
    override fun getType(uri: Uri) = entry(uri)?.second
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val (file) = entry(uri) ?: return MatrixCursor(arrayOf())
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
