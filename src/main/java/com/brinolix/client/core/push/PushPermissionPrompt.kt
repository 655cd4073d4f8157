/*
 * Shows a deferred bottom sheet that explains notification benefits and can lead to the system
 * notification permission request. The view model's asked flow and the live notification state
 * decide whether the sheet appears, and a local visible flag drives it. Each exit from the sheet,
 * whether allow, not now or swiping it away, goes through one dismiss lambda that hides the sheet
 * and records the prompt as asked.
 */
package com.brinolix.client.core.push

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlinx.coroutines.delay

/** The soft prompt must not pop the instant the screen composes; it is deferred. */
private const val PROMPT_DELAY_MS = 1_500L

/**
 * The pre-permission bottom sheet. Shown *before* the system dialog, it lists the plain benefits
 * and offers a path that never requests permission. It fires the request only on the user's
 * explicit "Allow notifications".
 *
 * [enabled] gates every trigger. The prompt shows only when the view model's asked flag is false
 * AND notifications are not already allowed. "Not now" and allow both mark the prompt as asked.
 * Pre-33 never prompts (no runtime permission).
 */
@Composable
fun PushPermissionPrompt(enabled: Boolean, viewModel: PushPromptViewModel = hiltViewModel()) {
    // The SDK level is fixed for the life of the process, so this early return never changes which
    // hooks run from one recomposition to the next.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val context = LocalContext.current
    // Any value other than false keeps the sheet hidden, because the effect below compares this
    // value with false.
    val asked by viewModel.asked.collectAsStateWithLifecycle()
    // This uses plain remember, so after the activity is recreated the flag starts false and the
    // effect waits out the delay again.
    var visible by remember { mutableStateOf(false) }

    // The result callback ignores the granted boolean and calls onPermissionResult for either
    // answer.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { viewModel.onPermissionResult() }

    // A change to enabled or asked cancels a running delay. For example, if enabled turns false 1
    // second in, the sheet never opens and the else branch keeps it hidden.
    LaunchedEffect(enabled, asked) {
        if (enabled && asked == false && !notificationsAllowed(context)) {
            delay(PROMPT_DELAY_MS)
            visible = true
        } else {
            visible = false
        }
    }

    // The launcher and effect are set up above this return, so the launcher stays registered after
    // the sheet closes and can still deliver the permission result.
    if (!visible) return

    // Keyed on the view model, so recompositions reuse the same lambda. Calling onAsked changes
    // asked, which restarts the effect and keeps visible false.
    val dismiss = remember(viewModel) {
        {
            visible = false
            viewModel.onAsked()
        }
    }

    // Dismissing the sheet from outside its buttons also counts as asked.
    TxBottomSheet(onDismiss = dismiss, title = stringResource(R.string.push_prompt_title)) {
        Column(
            verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.push_prompt_body),
                style = TxType.bodyM,
                color = TxTheme.colors.textSecondary,
            )
            // The bullets are composed in this fixed order, and each one is resolved from its own
            // string resource.
            listOf(
                R.string.push_prompt_point_trading,
                R.string.push_prompt_point_alerts,
                R.string.push_prompt_point_funds,
                R.string.push_prompt_point_support,
            ).forEach { point ->
                Text(
                    text = "•  ${stringResource(point)}",
                    style = TxType.bodyM,
                    color = TxTheme.colors.textPrimary,
                )
            }
            Text(
                text = stringResource(R.string.push_prompt_footnote),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
            )
            // The system dialog fires only on explicit allow; "Not now" never asks.
            TxButton(
                text = stringResource(R.string.push_prompt_allow),
                onClick = {
                    dismiss()
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                },
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s3),
            )
            // Not now only dismisses the sheet and never calls the launcher.
            TxButton(
                text = stringResource(R.string.push_prompt_not_now),
                onClick = dismiss,
                modifier = Modifier.fillMaxWidth().padding(bottom = TxSpace.s3),
                variant = TxButtonVariant.TEXT,
            )
        }
    }
}

/** Whether notifications are enabled for the app (the live OS state, not the stored flag). */
fun notificationsAllowed(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()
