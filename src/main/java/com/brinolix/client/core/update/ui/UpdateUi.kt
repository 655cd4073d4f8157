/*
 * Compose UI and helpers for the in-app updater. UpdateSideEffects collects the view model's state
 * while the host is resumed and turns some states into actions: re-checking the permission,
 * launching the install confirmation, and re-checking an install that seems stuck.
 * UpdateStateDetails draws one layout per state and uses the shared Working and UpdateButton
 * pieces and the byte-formatting helpers. Every launch goes through startSafely, which returns
 * false instead of throwing, so openInstallSettings and openStore can move on to their next
 * option.
 */
package com.brinolix.client.core.update.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.update.R
import com.brinolix.client.core.update.UpdateFailure
import com.brinolix.client.core.update.UpdateState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import java.util.Locale
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** Bytes in one megabyte (2^20). */
private const val BYTES_PER_MEGABYTE = 1_048_576.0

/** Scale of a whole-number percentage. */
private const val PERCENT = 100L

/**
 * How long to wait after returning to the foreground before asking the view model to re-check
 * an install that is still in progress.
 */
private const val INSTALL_CHECK_DELAY_MS = 1_500L

/**
 * Side effects that have to reach an Activity, plus the reconcile on returning to the
 * foreground. They run only while the host is resumed.
 */
@Composable
fun UpdateSideEffects(viewModel: AppUpdateViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The keys restart the effect when the view model, owner or context changes. repeatOnLifecycle
    // cancels the collection when the host leaves RESUMED and starts a fresh one on each resume.
    LaunchedEffect(viewModel, lifecycleOwner, context) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Set again on every return to the foreground: only the first state seen counts as "just resumed".
            var firstAfterResume = true
            // collectLatest cancels the previous block when a new state arrives, so a pending
            // install delay is dropped if the state changes within those 1.5 s.
            viewModel.state.collectLatest { state ->
                val onResume = firstAfterResume
                firstAfterResume = false
                when {
                    // This runs on every resume while permission is missing, for example when the
                    // user returns from Settings, so the view model can check the permission
                    // again.
                    state == UpdateState.NeedsPermission -> viewModel.onPermissionMaybeGranted()
                    state is UpdateState.ConfirmationRequired -> {
                        // A null result means there is no intent to launch, so the branch stops
                        // there.
                        val intent = viewModel.takeConfirmation() ?: return@collectLatest
                        // If the launch fails, the view model is told so it can leave
                        // ConfirmationRequired.
                        if (!context.startSafely(intent)) viewModel.onConfirmationLaunchFailed()
                    }
                    state == UpdateState.Installing -> {
                        // Only an Installing state seen first after a resume triggers a re-check.
                        // Installing that arrives while already in the foreground is left alone.
                        if (!onResume) return@collectLatest
                        // Example: the app comes back to the foreground in Installing, waits 1500
                        // ms, then asks for a re-check. A new state during the wait cancels this.
                        delay(INSTALL_CHECK_DELAY_MS)
                        viewModel.onResumedWhileInstalling()
                    }
                }
            }
        }
    }
}

/**
 * The text, progress and buttons for the current [state]: a permission prompt with a button to
 * Settings, a download with progress and a cancel button, progress while verifying or installing,
 * and a message when ready or failed.
 */
@Composable
fun UpdateStateDetails(
    state: UpdateState,
    onOpenSettings: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
) {
    val colors = TxTheme.colors
    // Only TextAlign.Center centres the children. Any other value, including End, keeps them at
    // the start.
    val horizontalAlignment = if (textAlign == TextAlign.Center) {
        Alignment.CenterHorizontally
    } else {
        Alignment.Start
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = horizontalAlignment,
    ) {
        when (state) {
            UpdateState.NeedsPermission -> {
                Text(
                    stringResource(R.string.update_permission_title),
                    color = colors.textPrimary,
                    textAlign = textAlign,
                    style = TxType.titleS,
                )
                Text(
                    stringResource(R.string.update_permission_body, TxTheme.brandName),
                    color = colors.textSecondary,
                    textAlign = textAlign,
                    style = TxType.bodyM,
                )
                UpdateButton(stringResource(R.string.update_open_settings), onOpenSettings)
            }
            is UpdateState.Downloading -> {
                LinearProgressIndicator(
                    progress = { downloadFraction(state.downloadedBytes, state.totalBytes) },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primary,
                    trackColor = colors.surface3,
                )
                Text(
                    stringResource(
                        R.string.update_downloading,
                        megabytesText(state.downloadedBytes),
                        megabytesText(state.totalBytes),
                    ),
                    color = colors.textSecondary,
                    textAlign = textAlign,
                    style = TxType.bodyM,
                )
                UpdateButton(stringResource(R.string.update_cancel), onCancel, secondary = true)
            }

            UpdateState.Verifying -> Working(stringResource(R.string.update_verifying), textAlign)
            UpdateState.ReadyToInstall -> Text(
                stringResource(R.string.update_ready, TxTheme.brandName),
                color = colors.textSecondary,
                textAlign = textAlign,
                style = TxType.bodyM,
            )
            // ConfirmationRequired looks the same as Installing, because the system dialog is
            // launched from UpdateSideEffects, not here.
            UpdateState.Installing,
            is UpdateState.ConfirmationRequired,
                -> Working(stringResource(R.string.update_installing, TxTheme.brandName), textAlign)

            is UpdateState.Failed -> Text(
                stringResource(state.failure.message),
                color = colors.danger,
                textAlign = textAlign,
                style = TxType.bodyM,
            )
            // Idle leaves the Column empty.
            UpdateState.Idle -> Unit
        }
    }
}

/**
 * One full-width [TxButton] labelled [label] for the updater screens: primary, or a text button
 * when [secondary] is set.
 */
@Composable
fun UpdateButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier, secondary: Boolean = false) {
    TxButton(
        text = label,
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        variant = if (secondary) TxButtonVariant.TEXT else TxButtonVariant.PRIMARY,
    )
}

@Composable
private fun Working(text: String, textAlign: TextAlign) {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth(),
        color = TxTheme.colors.primary,
        trackColor = TxTheme.colors.surface3,
    )
    Text(text, color = TxTheme.colors.textSecondary, textAlign = textAlign, style = TxType.bodyM)
}

/** A byte count as megabytes text. */
@Composable
fun megabytesText(bytes: Long): String = stringResource(R.string.update_size_mb, formatMegabytes(bytes))

@get:StringRes
val UpdateFailure.message: Int
    get() = when (this) {
        UpdateFailure.NETWORK -> R.string.update_error_network
        UpdateFailure.NOT_FOUND -> R.string.update_error_not_found
        UpdateFailure.CORRUPT -> R.string.update_error_corrupt
        UpdateFailure.STORAGE -> R.string.update_error_storage
        UpdateFailure.INVALID_PACKAGE -> R.string.update_error_invalid_package
        UpdateFailure.BLOCKED -> R.string.update_error_blocked
        UpdateFailure.CONFLICT -> R.string.update_error_conflict
        UpdateFailure.INCOMPATIBLE -> R.string.update_error_incompatible
        UpdateFailure.CANCELLED -> R.string.update_error_cancelled
        UpdateFailure.UNKNOWN -> R.string.update_error_unknown
    }

/** Megabytes rounded to a tenth; a negative count reads as zero. */
fun formatMegabytes(bytes: Long, locale: Locale = Locale.getDefault()): String =
    String.format(locale, "%.1f", bytes.coerceAtLeast(0) / BYTES_PER_MEGABYTE)

/** Whole-number percent; zero when [totalBytes] is not positive. */
fun downloadPercent(downloadedBytes: Long, totalBytes: Long): Int =
    if (totalBytes <= 0) 0
    else (downloadedBytes.coerceIn(0, totalBytes) * PERCENT / totalBytes).toInt()

/** A linear-progress fraction clamped to 0..1; zero when [totalBytes] is not positive. */
fun downloadFraction(downloadedBytes: Long, totalBytes: Long): Float =
    if (totalBytes <= 0) 0f else (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f)

/** Opens this app's install-unknown-apps setting, falling back to its app details screen. */
fun openInstallSettings(context: Context) {
    // The package: URI points both settings screens at this app.
    val uri = Uri.parse("package:${context.packageName}")
    val direct = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
    // The app details screen is opened only if the unknown-sources screen cannot be started.
    if (!context.startSafely(direct)) {
        context.startSafely(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }
}

/** Tries [storeUrl], then the market app, then the Play Store web page; stops at the first that opens. */
fun openStore(context: Context, storeUrl: String?) {
    val candidates = buildList {
        // A null storeUrl is skipped, so the list holds two or three candidates.
        storeUrl?.let(::add)
        add("market://details?id=${context.packageName}")
        add("https://play.google.com/store/apps/details?id=${context.packageName}")
    }
    for (url in candidates) {
        // The loop stops at the first launch that succeeds. If every launch fails, the function
        // returns with nothing shown.
        if (context.startSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))) return
    }
}

/**
 * Starts [intent] without throwing; returns whether the activity was started.
 */
fun Context.startSafely(intent: Intent): Boolean =
    try {
        // Without an Activity behind this Context, the launch needs a task of its own.
        if (findActivity(this) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // It returns true only when startActivity completed without one of the two caught
        // exceptions.
        startActivity(intent); true
    } catch (e: ActivityNotFoundException) { false }
    catch (e: SecurityException) { false }

/** The Activity this Context is, looking through any wrappers; null if there is none. */
private fun findActivity(context: Context): Activity? {
    var current: Context = context
    // It follows the baseContext chain until it finds an Activity. A Context that is neither an
    // Activity nor a ContextWrapper ends the search with null.
    while (current !is Activity) current = (current as? ContextWrapper)?.baseContext ?: return null
    return current
}
