/*
 * Reads every string and plural of the app through Android's Resources, formatted with arguments
 * of the kinds its placeholders name, so that a missing entry, a broken placeholder or an
 * unescaped percent sign fails here rather than on a screen.
 */
package com.brinolix.client

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {

    private val resources = ApplicationProvider.getApplicationContext<Context>().resources

    /** One argument per placeholder, of the kind its conversion takes. */
    private fun argumentsFor(text: String): Array<Any> =
        Regex("""%(\d+)\$[-#+ 0,(]*\d*(?:\.\d+)?([a-zA-Z])""").findAll(text)
            .map { it.groupValues[1].toInt() to it.groupValues[2] }
            .sortedBy { it.first }
            .distinctBy { it.first }
            .map { (_, conversion) ->
                when (conversion) {
                    "d", "x" -> 7
                    "f", "e", "g" -> 1.5
                    else -> "x"
                }
            }
            .toList().toTypedArray<Any>()

    @Test
    fun everyAppStringAndPluralResolvesAndFormats() {
        val strings = com.brinolix.client.R.string::class.java.fields.map { it.getInt(null) }
            .filter { resources.getResourcePackageName(it) == "com.brinolix.client" }
        assertTrue(strings.size > 2500)
        for (id in strings) {
            // A string read without arguments is not formatted, so only those with placeholders are.
            val arguments = argumentsFor(resources.getString(id))
            if (arguments.isNotEmpty()) resources.getString(id, *arguments)
        }
        for (field in com.brinolix.client.R.plurals::class.java.fields) {
            val id = field.getInt(null)
            for (count in listOf(1, 5)) {
                val raw = resources.getQuantityString(id, count)
                resources.getQuantityString(id, count, *argumentsFor(raw))
            }
        }
        assertEquals("3 of 6 digits entered",
            resources.getQuantityString(com.brinolix.client.feature.auth.R.plurals.auth_passcode_progress, 6, 3, 6))
    }
}
