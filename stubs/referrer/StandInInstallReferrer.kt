/*
 * Stand-in for Google Play's install-referrer service, used by tests under Robolectric, where no
 * Play Store exists (not Google's service). The installreferrer library looks the Play Store's
 * GetInstallReferrerService up with the package manager, checks the Play Store's version and
 * binds to it; install() registers that service, a new enough Play Store package and an
 * in-process binder that answers with the referrer the test gives, so the app's own
 * InstallReferrerSource runs unchanged.
 */
package com.brinolix.client.stubs.referrer

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

/** Makes the stand-in the Play Store that answers the app's install-referrer request. */
object StandInInstallReferrer {
    private const val PLAY_STORE = "com.android.vending"
    private const val SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
    private const val ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"

    /** The Play Store version the library asks for at least (8.3.73). */
    private const val PLAY_STORE_VERSION = 80_837_300

    /** From now on the "Play Store" reports that the app was installed through [referrer]. */
    fun install(context: Context, referrer: String) {
        val app = context.applicationContext as Application
        val component = ComponentName(PLAY_STORE, SERVICE)
        val intent = Intent(ACTION).setComponent(component)
        val packages = shadowOf(app.packageManager)
        @Suppress("DEPRECATION")
        packages.installPackage(PackageInfo().apply {
            packageName = PLAY_STORE
            versionCode = PLAY_STORE_VERSION
            applicationInfo = ApplicationInfo().apply { packageName = PLAY_STORE }
        })
        packages.addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = PLAY_STORE; name = SERVICE }
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, Service(referrer))
    }

    /** The service's one call: the referrer and when the click and the install happened. */
    private class Service(private val referrer: String) : IGetInstallReferrerService.Stub() {
        override fun c(request: Bundle): Bundle {
            val now = System.currentTimeMillis() / 1000
            return Bundle().apply {
                putString("install_referrer", referrer)
                putLong("referrer_click_timestamp_seconds", now - 60)
                putLong("install_begin_timestamp_seconds", now)
            }
        }
    }
}
