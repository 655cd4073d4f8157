/*
 * Starts the app as Android does, under Robolectric: TxApplication from the manifest, then
 * MainActivity, pointed at the stand-in backend through the tx.apiOrigin setting, with the
 * keystore and Google sign-in stand-ins in place. Job tests extend AppTest and drive the real
 * screens through the Compose rule.
 */
package com.brinolix.client.testing

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.MainActivity
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.stubs.credentials.StandInGoogleSignIn
import com.brinolix.client.stubs.keystore.StandInAndroidKeyStore
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import java.lang.reflect.Method
import java.net.ServerSocket

/**
 * The stand-ins of this test JVM. The backend's port is chosen, and the app's setting pointed at
 * it, before Robolectric sets Android up; the backend itself starts once Android is up, since it
 * must not touch Android classes before then.
 */
object StandIns {
    private val port: Int by lazy { ServerSocket(0).use { it.localPort } }

    /** Points the app at the backend through the `tx.apiOrigin` setting. */
    fun pointTheAppAtTheBackend() {
        System.setProperty("tx.apiOrigin", "http://127.0.0.1:$port")
    }

    /** The one backend. */
    val backend: StandInBackend by lazy { StandInBackend().start(port) }
}

/**
 * Robolectric as the app's host, made to start the app as Android does: the manifest's content
 * providers (androidx.startup's, which starts WorkManager and the process lifecycle) are created
 * before Application.onCreate. Robolectric leaves that off by default.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** A test that runs the whole app from its start against the stand-in backend. */
@RunWith(AppTestRunner::class)
abstract class AppTest {

    val compose = createAndroidComposeRule<MainActivity>()

    /** The backend and Google sign-in's stand-in start once Android is up, before the activity. */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                StandIns.backend
                StandInGoogleSignIn.install(ApplicationProvider.getApplicationContext())
                try {
                    base.evaluate()
                } finally {
                    startLikeANewProcess()
                }
            }
        }
    }.around(compose)

    val backend: StandInBackend get() = StandIns.backend

    /** Waits until a node shows [text] (a substring), letting the app's work and the network run. */
    fun waitForText(text: String, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    companion object {
        /**
         * Robolectric keeps one class loader for many tests, so the library singletons that a new
         * process would not have (androidx.startup's and WorkManager's) are cleared for the next.
         */
        private fun startLikeANewProcess() {
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
        }

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.pointTheAppAtTheBackend()
            StandInAndroidKeyStore.install()
        }
    }
}

/** Every text the screen shows, in tree order. */
fun SemanticsNodeInteractionsProvider.shownTexts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
