/*
 * Sets up the application process. Its onCreate runs the install step of each injected app-wide
 * service, so they start whatever screen opens first. It also acts as Coil's singleton
 * image-loader factory. The loader it builds maps string data through ApiFileUrlMapper, fetches
 * through the injected OkHttp client and decodes SVGs.
 */
package com.brinolix.client

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.svg.SvgDecoder
import com.brinolix.client.core.network.MediaUrlMapper
import com.brinolix.client.core.network.ws.RealtimeLifecycle
import com.brinolix.client.core.push.PushSetup
import com.brinolix.client.feature.auth.data.InstallReferrerSource
import com.brinolix.client.feature.trade.journal.TradeActivityLog
import com.brinolix.client.feature.widgets.LauncherSurfaces
import dagger.Lazy
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient

@HiltAndroidApp(Application::class)
class TxApplication : Hilt_TxApplication(), SingletonImageLoader.Factory {

    // Realtime wiring is installed here, so it runs regardless of which screen is composed.
    @Inject lateinit var realtimeLifecycle: RealtimeLifecycle

    @Inject lateinit var tradeActivityLog: TradeActivityLog

    @Inject lateinit var pushSetup: PushSetup

    // Launcher surfaces and install attribution are installed at application start.
    @Inject lateinit var launcherSurfaces: LauncherSurfaces
    @Inject lateinit var installReferrer: InstallReferrerSource

    // Media loading goes through the injected OkHttp client.
    @Inject lateinit var okHttpClient: Lazy<OkHttpClient>
    /**
     * Both media dependencies are Lazy, so they are resolved on the first get() call inside the
     * image loader rather than at injection.
     */
    @Inject lateinit var mediaUrlMapper: Lazy<MediaUrlMapper>

    override fun onCreate() {
        // super.onCreate() must come first, because Hilt injects the lateinit fields there.
        // Touching them earlier throws UninitializedPropertyAccessException.
        super.onCreate()
        realtimeLifecycle.install()
        tradeActivityLog.install()
        pushSetup.install()
        launcherSurfaces.install()
        installReferrer.install()
    }

    /**
     * Coil calls this when the singleton loader is first requested.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            // Register the URL mapper, the OkHttp-backed network fetcher and the SVG decoder.
            .components {
                add(ApiFileUrlMapper { mediaUrlMapper.get() }, String::class)
                // The lambda defers getting the OkHttp client until the fetcher first needs it.
                add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient.get() }), Uri::class)
                add(SvgDecoder.Factory())
            }
            .build()
}
