/*
 * Shows a full-screen prompt that blocks the app until it is updated, reading the offer and the
 * state flows from AppUpdateViewModel. When the required offer carries an APK, the screen runs an
 * in-app download and install flow driven by UpdateState. Otherwise a single button opens the
 * offer's store URL. InAppUpdate switches between action buttons and a details view, and routes
 * the start, cancel, settings and website callbacks back to the view model or to the openStore and
 * openInstallSettings helpers.
 */
package com.brinolix.client.core.update.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AndroidApkDto
import com.brinolix.client.core.update.R
import com.brinolix.client.core.update.UpdateOffer
import com.brinolix.client.core.update.UpdateState
import com.brinolix.client.core.update.offersWebsiteDownload

@Composable
fun AppUpdateRequiredScreen(
    modifier: Modifier = Modifier,
    viewModel: AppUpdateViewModel = hiltViewModel(),
) {
    // Called at the top of the composable body, so it runs as part of every composition of this
    // screen.
    UpdateSideEffects(viewModel)
    val context = LocalContext.current
    val offer by viewModel.offer.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Any offer that is not Required, including null, leaves both required and apk null. That
    // sends the screen down the store-button branch with a null storeUrl.
    val required = offer as? UpdateOffer.Required
    val apk = required?.apk

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding(),
    ) {
        // heightIn(min = maxHeight) makes the column at least as tall as the viewport, so
        // Arrangement.Center can center short content. verticalScroll still lets taller content
        // scroll instead of being clipped.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(TxSpace.gutter),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                Icons.Rounded.SystemUpdate,
                contentDescription = null,
                Modifier.size(56.dp),
                tint = TxTheme.colors.primaryText,
            )
            Spacer(Modifier.height(TxSpace.s6))
            Text(
                stringResource(R.string.update_required_title),
                color = TxTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = TxType.headline,
            )
            Spacer(Modifier.height(TxSpace.s4))
            Text(
                stringResource(R.string.update_required_body, TxTheme.brandName),
                color = TxTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = TxType.bodyM,
            )
            Spacer(Modifier.height(TxSpace.s8))
            // Without an APK there is no in-app flow, so the only action is opening the store.
            if (apk == null) {
                UpdateButton(stringResource(R.string.update_now), { openStore(context, required?.storeUrl) })
            } else {
                // The website callback opens viewModel.websiteApkUrl.
                InAppUpdate(
                    apk = apk,
                    state = state,
                    onStart = viewModel::start,
                    onCancel = viewModel::cancel,
                    onOpenSettings = { openInstallSettings(context) },
                    onOpenWebsite = { openStore(context, viewModel.websiteApkUrl) },
                )
            }
        }
    }
}

/**
 * Takes the current UpdateState and decides between offering an action and only reporting progress
 * or details.
 */
@Composable
private fun InAppUpdate(
    apk: AndroidApkDto,
    state: UpdateState,
    onStart: () -> Unit,
    onCancel: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenWebsite: () -> Unit,
) {
    // Idle, ReadyToInstall and Failed are the states where the user gets a primary button. Every
    // other state renders only UpdateStateDetails, which receives onCancel and the settings
    // callback.
    when (state) {
        UpdateState.Idle,
        UpdateState.ReadyToInstall,
        is UpdateState.Failed,
        -> {
            // Idle has nothing to report, so the details appear above the button only for
            // ReadyToInstall and Failed.
            if (state != UpdateState.Idle) {
                UpdateStateDetails(
                    state,
                    onOpenSettings,
                    onCancel,
                    Modifier.padding(bottom = TxSpace.s5),
                    textAlign = TextAlign.Center,
                )
            }
            // The label depends on the state: Failed shows "try again", ReadyToInstall shows
            // "install now" and Idle shows "update now". All three labels invoke the same onStart,
            // so viewModel.start handles every one of these states.
            UpdateButton(
                stringResource(
                    when (state) {
                        is UpdateState.Failed -> R.string.update_try_again
                        UpdateState.ReadyToInstall -> R.string.update_install_now
                        else -> R.string.update_now
                    },
                ),
                onStart,
            )
            // The website button appears only for a failure whose offersWebsiteDownload flag is
            // true. For any other failure the user can only retry.
            if (state is UpdateState.Failed && state.failure.offersWebsiteDownload) {
                UpdateButton(
                    stringResource(R.string.update_download_website),
                    onOpenWebsite,
                    Modifier,
                    true,
                )
            }
            // The version line sits under the buttons in all three actionable states. It shows
            // apk.versionName and the APK size formatted by megabytesText().
            Text(
                stringResource(
                    R.string.update_prompt_version,
                    apk.versionName,
                    megabytesText(apk.size),
                ),
                Modifier.padding(top = TxSpace.s4),
                color = TxTheme.colors.textTertiary,
                textAlign = TextAlign.Center,
                style = TxType.bodyS,
            )
        }
        else -> UpdateStateDetails(
            state,
            onOpenSettings,
            onCancel,
            textAlign = TextAlign.Center,
        )
    }
}
