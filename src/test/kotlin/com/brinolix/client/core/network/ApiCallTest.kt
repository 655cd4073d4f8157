/*
 * How apiCall turns a backend call's outcome into an ApiResult, against the stand-in backend with
 * the app's Json and Retrofit: an error status with its ApiError body (code and field details), a
 * broken connection, and a 2xx body of the wrong shape.
 */
package com.brinolix.client.core.network

import android.app.Application
import com.brinolix.client.core.model.DevicePlatform
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.LoginRequest
import com.brinolix.client.core.model.RegisterRequest
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.di.NetworkModule
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.stubs.backend.StandInConfig
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.http.GET
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiCallTest {

    /** meta/config read as the wrong type. */
    private interface WrongShape {
        /**
         * Asks for a list from an endpoint that answers with something else, to get a 2xx body
         * that fails to decode.
         */
        @GET("meta/config") suspend fun config(): List<String>
    }

    /**
     * The app's own Json, passed to both Retrofit and apiCall.
     */
    private val json = NetworkModule.provideJson()

    /**
     * The WebSocket address swaps the first "http" for "ws", so an https origin would become wss.
     */
    private fun retrofit(origin: String) = NetworkModule.provideRetrofit(
        NetworkConfig(origin, origin.replaceFirst("http", "ws") + "/ws", "1.0", 1, false), json, OkHttpClient(),
    )

    @Test
    fun mapsErrorBodiesBrokenLinksAndBadBodies() = runBlocking {
        val backend = StandInBackend(StandInConfig(tickMillis = 0)).start()
        try {
            val retrofit = retrofit(backend.origin)
            val auth = retrofit.create(AuthApi::class.java)

            // The cast fails the test if apiCall returns any other kind of result.
            val wrongPassword = apiCall(json) {
                auth.login(LoginRequest(StandInBackend.DEMO_EMAIL, "Wrong0password", "device", "Test", DevicePlatform.ANDROID))
            } as ApiResult.Failure.Http
            assertEquals(401, wrongPassword.status)
            // A 401 still carries its ApiError body, decoded here to its error code.
            assertEquals(ErrorCode.INVALID_CREDENTIALS, wrongPassword.error?.errorCode)

            val badEmail = apiCall(json) {
                auth.register(RegisterRequest(email = "not-an-email", password = "Passw0rd!23", firstName = "A",
                    lastName = "B", countryCode = "GB", acceptTerms = true))
            } as ApiResult.Failure.Http
            assertEquals(ErrorCode.VALIDATION_FAILED, badEmail.error?.errorCode)
            // single() also checks that exactly one field detail came back.
            assertEquals("email", badEmail.error?.details?.single()?.field)

            // A 2xx status with a body of the wrong shape is a Decoding failure, not an Http one.
            assertTrue(apiCall(json) { retrofit.create(WrongShape::class.java).config() } is ApiResult.Failure.Decoding)
        } finally {
            // Runs even when an assertion throws, so the server does not outlive the test.
            backend.shutdown()
        }
        // Binds a free port and closes it at once, so the connection below is very likely refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = retrofit("http://127.0.0.1:$closedPort").create(WrongShape::class.java)
        // A refused connection, with no response at all, maps to a Network failure.
        assertTrue(apiCall(json) { offline.config() } is ApiResult.Failure.Network)
    }
}
