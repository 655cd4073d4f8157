/*
 * Hosts the whole Compose UI and forwards inbound intents to push link handling. Appearance,
 * reconnect, idle and tour state flow from MainViewModel into the theme, the system bar styling,
 * the keep-screen-on flag and TxApp behind AuthGate. Intents from a fresh launch and from
 * onNewIntent both go through offer. Offer folds an external link into the push link extra before
 * handing the intent to PushLinks.
 */
package com.brinolix.client

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.isDark
import com.brinolix.client.core.push.PushLinks
import com.brinolix.client.feature.auth.AuthGate
import com.brinolix.client.navigation.LinkRules
import com.brinolix.client.ui.TxApp
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Used only by offer, whose calls all come after super.onCreate has returned.
     */
    @Inject lateinit var pushLinks: PushLinks
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start, because after recreation the saved state is non-null and the
        // launching intent would otherwise be offered a second time.
        if (savedInstanceState == null) offer(intent)
        setContent {
            val appearance by viewModel.appearance.collectAsStateWithLifecycle()
            val showReconnecting by viewModel.showReconnecting.collectAsStateWithLifecycle()
            val shellIdle by viewModel.shellIdle.collectAsStateWithLifecycle()
            val tourStep by viewModel.tourStep.collectAsStateWithLifecycle()
            // Re-enable edge-to-edge with transparent bars whose icons follow the
            // resolved theme mode.
            val isDark = appearance.themeMode.isDark()
            // Keyed on the resolved darkness, so the bar styles are rebuilt only when it flips,
            // for example when the theme mode changes from light to dark.
            DisposableEffect(isDark) {
                val barStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT) { isDark }
                enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
                onDispose {}
            }
            // Keep the screen on while the preference is set; released on dispose.
            DisposableEffect(appearance.keepScreenOn) {
                if (appearance.keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                // Clearing on dispose stops the flag from outliving this composition or a change
                // of the preference.
                onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
            // Theme the whole app; the auth gate hands its shell actions to TxApp.
            TxTheme(
                appearance.themeMode,
                appearance.chartColorScheme,
                "Quillmark",
                appearance.pureBlack,
            ) {
                AuthGate { shell ->
                    TxApp(
                        showReconnecting = showReconnecting,
                        shell = shell,
                        shellIdle = shellIdle,
                        tourStep = tourStep,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the newest link before it is
        // offered.
        setIntent(intent)
        offer(intent)
    }

    private fun offer(intent: Intent) {
        // Turn an inbound link into the same path the push extra carries, so both
        // feed one resolver. An unmatched link yields null and the intent is passed
        // on unchanged.
        val fromLink = intent.data?.let { uri ->
            LinkRules.pathOfExternalLink(uri.scheme, uri.host, uri.path, WEB_ORIGIN_HOST)
        }
        val pushExtra = intent.getStringExtra("com.brinolix.client.push.LINK")
        // An existing push extra always wins, and a link is copied only when no extra is present.
        // A notification intent that carries both keeps its own extra and its data.
        if (fromLink != null && pushExtra == null) {
            intent.putExtra("com.brinolix.client.push.LINK", fromLink)
            intent.data = null // the link now travels in the extra
        }
        pushLinks.offer(intent)
    }

    private companion object {
        /**
         * Passed to LinkRules.pathOfExternalLink as the web origin host for matching external
         * links.
         */
        const val WEB_ORIGIN_HOST = "quillmark"
    }
}
