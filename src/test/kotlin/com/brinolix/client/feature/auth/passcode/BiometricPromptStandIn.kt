/*
 * Test stand-in for the system biometric prompt (not the platform's). Robolectric's own shadow
 * answers a success without the CryptoObject the prompt was given, so the app's key-bound
 * enrolment and unlock could not run. This one keeps the prompt's cipher and callback until the
 * test calls succeed(), which answers as a matched fingerprint does: with the same cipher,
 * now usable.
 */
package com.brinolix.client.feature.auth.passcode

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Install with `@Config(shadows = [BiometricPromptStandIn::class])`. */
@Implements(BiometricPrompt::class)
class BiometricPromptStandIn {

    @Implementation
    protected fun authenticate(
        crypto: BiometricPrompt.CryptoObject,
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        shown = Shown(crypto, executor, callback)
    }

    private class Shown(
        val crypto: BiometricPrompt.CryptoObject,
        val executor: Executor,
        val callback: BiometricPrompt.AuthenticationCallback,
    )

    companion object {
        @Volatile
        private var shown: Shown? = null

        /** Whether a prompt waits for a finger. */
        val showing: Boolean get() = shown != null

        /** The finger matches: the open prompt reports success with its cipher. */
        fun succeed() {
            val prompt = checkNotNull(shown) { "no biometric prompt is showing" }
            shown = null
            val result = ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult::class.java,
                ClassParameter.from(BiometricPrompt.CryptoObject::class.java, prompt.crypto),
                ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC),
            )
            prompt.executor.execute { prompt.callback.onAuthenticationSucceeded(result) }
        }
    }
}
