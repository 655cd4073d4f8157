/*
 * Collects cipher requests and shows one biometric prompt per cipher, sending each result to the
 * newest callbacks. A one-slot array keeps the current prompt's cancellation signal, so a new
 * request cancels the previous prompt and leaving composition cancels any prompt still open. Below
 * Android Q no prompt is shown and onError receives null.
 */
package com.brinolix.client.feature.auth.passcode

import android.os.Build
import android.os.CancellationSignal
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.lock.BiometricPromptTexts
import com.brinolix.client.feature.auth.lock.showBiometricPrompt
import javax.crypto.Cipher
import kotlinx.coroutines.flow.Flow

/** Shows a biometric prompt for each cipher emitted by [requests]. */
@Composable
internal fun BiometricPromptEffect(
  requests: kotlinx.coroutines.flow.Flow<Cipher>,
  subtitle: String,
  onSuccess: (Cipher) -> Unit,
  onError: (String?) -> Unit,
) {
  val context = LocalContext.current
  val texts = BiometricPromptTexts(
    title = stringResource(R.string.auth_biometric_title, TxTheme.brandName),
    subtitle = subtitle,
    negativeButton = stringResource(R.string.auth_biometric_use_passcode),
  )
  // rememberUpdatedState lets the long-running collector call the latest lambdas without
  // restarting collection whenever the caller passes new ones.
  val onSuccessState = rememberUpdatedState(onSuccess)
  val onErrorState = rememberUpdatedState(onError)
  // Never leave two prompts showing.
  val prompt = remember { arrayOfNulls<android.os.CancellationSignal>(1) }

  LaunchedEffect(requests) {
    requests.collect { cipher ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Cancel before overwriting the slot, since once it is replaced the old prompt's signal
        // can no longer be reached.
        prompt[0]?.cancel()
        prompt[0] = context.showBiometricPrompt(
          cipher = cipher,
          texts = texts,
          onSuccess = { onSuccessState.value(it) },
          onError = { onErrorState.value(it) },
        )
      } else {
        onErrorState.value(null)
      }
    }
  }
  // Keyed on Unit, so this cancels only when the effect leaves composition, not on recomposition.
  DisposableEffect(Unit) { onDispose { prompt[0]?.cancel() } }
}
