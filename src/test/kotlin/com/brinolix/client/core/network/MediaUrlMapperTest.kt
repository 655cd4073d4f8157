/*
 * Image loading (CORE): a server-relative media path, as backend payloads may carry, goes through
 * the app's own image loader (ApiFileUrlMapper → MediaUrlMapper → the app's HTTP client) and comes
 * back decoded from the stand-in backend.
 */
package com.brinolix.client.core.network

import android.os.Looper
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.rest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaUrlMapperTest : AppTest() {

    @Test
    fun loadsAServerRelativeImage() {
        waitForText("Log in")
        val stories = backend.rest(null, "GET", "content/stories")
        val cover = Json.parseToJsonElement(stories).jsonArray[0].jsonObject.getValue("coverImageUrl").jsonPrimitive.content
        val path = cover.toHttpUrl().encodedPath

        val context = compose.activity.applicationContext
        val job = SingletonImageLoader.get(context).enqueue(ImageRequest.Builder(context).data(path).build()).job
        // The loader resumes on the main thread, which the test's own waiting doesn't run.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); job.isCompleted }

        val image = (job.getCompleted() as SuccessResult).image
        assertEquals(320 to 180, image.width to image.height)
    }
}
