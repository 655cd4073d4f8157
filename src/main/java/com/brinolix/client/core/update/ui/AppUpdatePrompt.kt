/*
 * Renders an optional-update bottom sheet driven by AppUpdateViewModel. AppUpdatePrompt collects
 * the view model's offer, state and prompt-visibility flows, and returns early unless an optional
 * APK is on offer and the prompt is visible. It then turns view-model actions and context-based
 * intents into callbacks. PromptContent shows the version and size, any release notes, and a set
 * of buttons chosen by the current UpdateState. Dismissing the sheet and pressing Later both call
 * snooze. Update now, Try again and Install now all call start.
 */
package com.brinolix.client.core.update.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AndroidApkDto
import com.brinolix.client.core.update.R
import com.brinolix.client.core.update.UpdateOffer
import com.brinolix.client.core.update.UpdateState
import com.brinolix.client.core.update.offersWebsiteDownload

// Maximum height of the scrollable release-notes text.
private val NOTES_MAX_HEIGHT = 200.dp

/**
 * Bottom sheet offering an optional app update. It is shown only while [enabled] is true, the
 * prompt is visible and an optional APK is on offer.
 */
@Composable
fun AppUpdatePrompt(
    enabled: Boolean,
    viewModel: AppUpdateViewModel = hiltViewModel(),
) {
    // This call comes before the early return, so UpdateSideEffects stays in composition even
    // while the sheet is hidden.
    UpdateSideEffects(viewModel)
    val context = LocalContext.current
    val offer by viewModel.offer.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val promptVisible by viewModel.promptVisible.collectAsStateWithLifecycle()
    // Only an UpdateOffer.Optional yields an APK; any other offer, or a null offer, gives null and
    // hides the sheet.
    val apk = (offer as? UpdateOffer.Optional)?.apk
    // Returning here removes the whole sheet from composition, so nothing below runs while the
    // prompt is disabled, snoozed or has no optional APK.
    if (!enabled || !promptVisible || apk == null) return

    // Dismissing the sheet snoozes the prompt.
    val onDismiss = remember(viewModel) { viewModel::snooze }
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.update_prompt_title)
    ) {
        // Keying remember on the view model keeps the same callback instances across
        // recompositions of the sheet content.
        val onStart = remember(viewModel) { viewModel::start }
        val onLater = remember(viewModel) { viewModel::snooze }
        val onCancel = remember(viewModel) { viewModel::cancel }
        // The intent is launched with the current context; the lambda is rebuilt only when that
        // context changes.
        val onOpenSettings = remember(context) { { openInstallSettings(context) } }
        // websiteApkUrl is read inside the lambda, so each click uses the URL current at that
        // moment rather than when the lambda was remembered.
        val onOpenWebsite = remember(context, viewModel) { { openStore(context, viewModel.websiteApkUrl) } }
        PromptContent(
            apk = apk,
            state = state,
            onStart = onStart,
            onLater = onLater,
            onCancel = onCancel,
            onOpenSettings = onOpenSettings,
            onOpenWebsite = onOpenWebsite
        )
    }
}

/**
 * PromptContent holds no state of its own: it draws from the given APK and UpdateState, and
 * reports every action through the callbacks passed in.
 */
@Composable
private fun PromptContent(
    apk: AndroidApkDto,
    state: UpdateState,
    onStart: () -> Unit,
    onLater: () -> Unit,
    onCancel: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenWebsite: () -> Unit,
) {
    val colors = TxTheme.colors
    Column(
        modifier = Modifier.padding(bottom = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(
                R.string.update_prompt_version,
                apk.versionName,
                megabytesText(apk.size)
            ),
            style = TxType.bodyM,
            color = colors.textSecondary
        )
        // Null notes and notes that are only whitespace both become empty. For example, notes of "
        // \n" hide both the heading and the body text.
        val notes = apk.notes?.trim().orEmpty()
        if (notes.isNotEmpty()) {
            Text(
                text = stringResource(R.string.update_prompt_notes),
                style = TxType.titleS,
                color = colors.textPrimary,
                modifier = Modifier.padding(top = TxSpace.s3)
            )
            Text(
                text = notes,
                style = TxType.bodyM,
                color = colors.textPrimary,
                // Release notes can be long, so they scroll within a capped height.
                modifier = Modifier
                    .heightIn(max = NOTES_MAX_HEIGHT)
                    .verticalScroll(rememberScrollState())
            )
        }
        when {
            // Idle is the only state that shows Update now, which calls onStart.
            state == UpdateState.Idle -> {
                UpdateButton(
                    label = stringResource(R.string.update_now),
                    onClick = onStart,
                    modifier = Modifier.padding(top = TxSpace.s3)
                )
                UpdateButton(
                    label = stringResource(R.string.update_later),
                    onClick = onLater,
                    secondary = true
                )
            }
            // The type check smart-casts state to Failed, so its failure can be read below. Try
            // again reuses onStart.
            state is UpdateState.Failed -> {
                UpdateStateDetails(
                    state = state,
                    onOpenSettings = onOpenSettings,
                    onCancel = onCancel,
                    modifier = Modifier.padding(top = TxSpace.s3)
                )
                UpdateButton(stringResource(R.string.update_try_again), onStart)
                // The website download button is shown only when the failure reports
                // offersWebsiteDownload, so it opens websiteApkUrl only for those failures.
                if (state.failure.offersWebsiteDownload) {
                    UpdateButton(
                        label = stringResource(R.string.update_download_website),
                        onClick = onOpenWebsite,
                        secondary = true
                    )
                }
                UpdateButton(
                    label = stringResource(R.string.update_later),
                    onClick = onLater,
                    secondary = true
                )
            }
            // Install now calls the same onStart callback as Update now and Try again; the view
            // model decides what start does in each state.
            state == UpdateState.ReadyToInstall -> {
                UpdateStateDetails(
                    state = state,
                    onOpenSettings = onOpenSettings,
                    onCancel = onCancel,
                    modifier = Modifier.padding(top = TxSpace.s3)
                )
                UpdateButton(stringResource(R.string.update_install_now), onStart)
                UpdateButton(
                    label = stringResource(R.string.update_later),
                    onClick = onLater,
                    secondary = true
                )
            }
            // NeedsPermission offers no start button. The way forward is through
            // UpdateStateDetails, which receives onOpenSettings.
            state == UpdateState.NeedsPermission -> {
                UpdateStateDetails(
                    state = state,
                    onOpenSettings = onOpenSettings,
                    onCancel = onCancel,
                    modifier = Modifier.padding(top = TxSpace.s3)
                )
                UpdateButton(
                    label = stringResource(R.string.update_later),
                    onClick = onLater,
                    secondary = true
                )
            }
            else -> {
                // Every other state shows only UpdateStateDetails, with no Later button. Its only
                // callbacks are onOpenSettings and onCancel.
                UpdateStateDetails(
                    state = state,
                    onOpenSettings = onOpenSettings,
                    onCancel = onCancel,
                    modifier = Modifier.padding(top = TxSpace.s3)
                )
            }
        }
    }
}
