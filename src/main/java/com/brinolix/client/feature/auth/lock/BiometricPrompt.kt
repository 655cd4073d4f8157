/*
 * Shows the system biometric prompt over a cipher and reports the cipher it unlocked, or the
 * prompt's error text. The negative button and a cancellation report no text, so the caller
 * simply stays on the passcode.
 */
package com.brinolix.client.feature.auth.lock

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import javax.crypto.Cipher

/** The texts of the biometric prompt. */
data class BiometricPromptTexts(
    val title: String,
    val subtitle: String,
    val negativeButton: String,
)

/**
 * Authenticates [cipher] with a strong biometric. [onSuccess] gets the unlocked cipher; [onError]
 * gets the system's error text, or null when the user chose the passcode or the prompt was
 * cancelled. The returned signal cancels the prompt.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun Context.showBiometricPrompt(
    cipher: Cipher,
    texts: BiometricPromptTexts,
    onSuccess: (Cipher) -> Unit,
    onError: (String?) -> Unit,
): CancellationSignal {
    val signal = CancellationSignal()
    val executor = mainExecutor
    BiometricPrompt.Builder(this)
        .setTitle(texts.title)
        .setSubtitle(texts.subtitle)
        .setNegativeButton(texts.negativeButton, executor) { _, _ -> onError(null) }
        .build()
        .authenticate(
            BiometricPrompt.CryptoObject(cipher),
            signal,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    val unlocked = result.cryptoObject?.cipher
                    if (unlocked != null) onSuccess(unlocked) else onError(null)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    val quiet = errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED ||
                        errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                    onError(if (quiet) null else errString.toString())
                }
            },
        )
    return signal
}
