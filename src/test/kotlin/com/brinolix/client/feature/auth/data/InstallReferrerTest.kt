/*
 * Install-referrer attribution: InstallReferrerSource asks the Play Store (its
 * stand-in) once, keeps the referral and partner codes of the install and gives them up once
 * consumed. Driven directly: the app's own read runs when TxApplication starts, before a test can
 * put a Play Store in place, and under Robolectric it settles then as "not supported".
 */
package com.brinolix.client.feature.auth.data

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.feature.auth.domain.InstallReferral
import com.brinolix.client.stubs.referrer.StandInInstallReferrer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallReferrerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val source = InstallReferrerSource(
        context,
        PreferenceDataStoreFactory.create(scope = scope) { File(context.filesDir, "onboarding.preferences_pb") },
        scope,
    )

    /** Runs [block] off the main thread while the main looper delivers the service's callbacks. */
    private fun <T> await(block: suspend () -> T): T {
        val result = scope.async { block() }
        while (!result.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { result.await() }
    }

    @Test
    fun keepsTheInstallReferralUntilConsumed() {
        StandInInstallReferrer.install(context, "utm_source=invite&ref=r100000&ib=P-77")
        assertEquals(InstallReferral("R100000", "P-77"), await { source.referral() })
        await { source.consume() }
        assertNull(await { source.referral() })
    }
}
