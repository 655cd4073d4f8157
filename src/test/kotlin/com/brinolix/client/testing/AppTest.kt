/*
 * Starts the app as Android does, under Robolectric: TxApplication from the manifest, then
 * MainActivity, pointed at the stand-in backend through the tx.apiOrigin setting, with the
 * keystore and Google sign-in stand-ins in place. Job tests extend AppTest and drive the real
 * screens through the Compose rule.
 */
package com.brinolix.client.testing

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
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
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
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
    private var environment: Any? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        environment = (sandbox as AndroidSandbox).testEnvironment
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * The sandbox is shared with plain Robolectric tests, which must not start the manifest's
     * providers: those would leave androidx.startup's state, which only AppTest clears, to the next app.
     */
    override fun finallyAfterTest(method: FrameworkMethod) {
        try {
            super.finallyAfterTest(method)
        } finally {
            installContentProviders(false)
        }
    }

    private fun installContentProviders(install: Boolean) {
        environment?.let {
            it.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(it, install)
        }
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

    /** Taps [code] on the passcode pad once its keys take taps. */
    fun enterPasscode(code: String) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("1") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        for (digit in code) compose.onNode(hasText(digit.toString()) and hasClickAction()).performClick()
    }

    /** Welcome → Log in → [email] and [password] → the first-passcode screen. */
    fun logIn(email: String = DEMO_EMAIL, password: String = DEMO_PASSWORD) {
        waitForText("Log in")
        compose.onAllNodes(hasText("Log in") and hasClickAction())[0].performClick()
        waitForText("Password")
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        compose.onAllNodes(hasText("Log in") and hasClickAction()).onLast().performClick()
        waitForText("Create a passcode")
    }

    /**
     * Signs in from the welcome screen with a password, creates the app's passcode [PASSCODE],
     * declines biometrics and the app tour, and waits for the signed-in shell.
     */
    fun signIn(email: String = DEMO_EMAIL, password: String = DEMO_PASSWORD) {
        logIn(email, password)
        finishFirstSignIn()
    }

    /** From the first-passcode screen: creates [PASSCODE], declines biometrics and the tour, waits for the shell. */
    fun finishFirstSignIn() {
        enterPasscode(PASSCODE)
        waitForText("Repeat your passcode")
        enterPasscode(PASSCODE)
        waitForText("Use biometric unlock?")
        compose.onNode(hasText("Not now") and hasClickAction()).performClick()
        waitForText("Start tour")
        compose.onNode(hasText("Skip") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Start tour").fetchSemanticsNodes().isEmpty() }
    }

    companion object {
        /** The stand-in backend's seeded, verified user with a funded wallet and demo and real accounts. */
        const val DEMO_EMAIL = "demo@example.com"
        const val DEMO_PASSWORD = "Passw0rd!23"

        /** The passcode signIn creates. */
        const val PASSCODE = "258036"

        /**
         * Robolectric keeps one class loader for many tests, so the library singletons that a new
         * process would not have (androidx.startup's, WorkManager's and the process lifecycle's state)
         * are cleared for the next.
         */
        private fun startLikeANewProcess() {
            // The app's long-lived work (its application scope: the realtime socket, the
            // repositories' collectors) ends with its process, not with the next test's app.
            val component = (ApplicationProvider.getApplicationContext<Context>() as GeneratedComponentManager<*>).generatedComponent()
            val scope = component.javaClass.getDeclaredField("provideApplicationScopeProvider").apply { isAccessible = true }.get(component)
            (scope.javaClass.getMethod("get").invoke(scope) as CoroutineScope).cancel()
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
            // The process lifecycle starts anew (stopped, no observers), so the next app's
            // foreground reaches its observers.
            val process = ProcessLifecycleOwner.get()
            for ((name, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true,
                "stopSent" to true, "registry" to LifecycleRegistry(process))) {
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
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

/** Taps the first clickable node that shows [text] (exactly, unless [substring]), once shown, scrolled into view. */
fun AppTest.tap(text: String, substring: Boolean = false) {
    waitForText(text)
    compose.onAllNodes(hasText(text, substring = substring) and hasClickAction())[0].inView().performClick()
}

/** Scrolls the node into view where it sits in a scrolling container. */
fun SemanticsNodeInteraction.inView(): SemanticsNodeInteraction = apply { runCatching { performScrollTo() } }
