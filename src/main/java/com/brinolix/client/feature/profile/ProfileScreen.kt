/*
 * Renders the profile screen from the view model's state flow. A top bar comes first. While no
 * profile is loaded, the screen shows either an error card with retry or a loading box. Once the
 * profile is loaded, it shows the header with avatar controls, a completion banner and a
 * two-factor tip. A menu card with four navigation rows is always drawn below, whatever the load
 * state. Navigation goes out through the callbacks. Avatar upload, avatar removal and reloading go
 * to the view model. Two VerificationLevel extensions give the label and chip tone that the header
 * and the menu share.
 */
package com.brinolix.client.feature.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ClientStatus
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.VerificationLevel
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SettingsRow
import com.brinolix.client.feature.profile.ui.asString

/**
 * Used three ways in the banner: as the threshold that hides it, as the upper clamp bound, and as
 * the divisor that turns a percent into a 0..1 progress fraction.
 */
private const val PERCENT = 100

/** «Профиль»: шапка, карточка дозаполнения, навигационное меню. */
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onOpenPersonalDetails: () -> Unit,
    onOpenVerification: () -> Unit,
    onOpenDocuments: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenTwoFactor: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and every new state value recomposes
    // the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        TxTopBar(title = stringResource(R.string.profile_title), onBack = onBack)
        // Null means the profile is not available yet, either still loading or after a failed
        // load.
        val me = state.me
        // With no profile, an error takes priority and gets a card whose retry calls load again.
        // The elvis only falls through to the loading box when error is null, because let returns
        // Unit, which is non-null, after drawing the card.
        if (me == null) {
            state.error?.let {
                InfoCard(
                    text = it.asString(),
                    tone = InfoTone.WARNING,
                    modifier = Modifier.padding(horizontal = TxSpace.gutter),
                    content = {
                        TxButton(
                            text = stringResource(R.string.profile_retry),
                            onClick = viewModel::refresh,
                            variant = TxButtonVariant.TEXT,
                        )
                    },
                )
            } ?: LoadingBox()
        } else {
            // The launcher is only registered once a profile exists. A null uri, which the picker
            // returns when nothing is chosen, starts no upload.
            val photoPicker = rememberLauncherForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
            ) { uri -> if (uri != null) viewModel.uploadAvatar(uri) }
            // A tap on the header itself opens personal details. The avatar circle and the
            // captions under it instead pick or remove a photo.
            ProfileHeader(
                me = me,
                onClick = onOpenPersonalDetails,
                avatarBusy = state.avatarBusy,
                onPickPhoto = {
                    photoPicker.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                    )
                },
                onRemovePhoto = viewModel::removeAvatar,
            )
            // When a profile is already shown, an error appears as a single inline line with no
            // retry, so the loaded profile stays visible under it.
            state.error?.let {
                Text(
                    text = it.asString(),
                    modifier = Modifier.padding(horizontal = TxSpace.gutter),
                    color = TxTheme.colors.danger,
                    style = TxType.bodyS,
                )
            }
            // The banner decides for itself whether to draw anything.
            CompleteProfileBanner(me = me, onClick = onOpenVerification)
            // The tip appears only while two-factor is off. Its action goes straight to two-factor
            // setup, not to the general security page.
            if (!me.mfaEnabled) {
                InfoCard(
                    text = stringResource(R.string.profile_security_tip_body),
                    title = stringResource(R.string.profile_security_tip_title),
                    tone = InfoTone.WARNING,
                    icon = Icons.Rounded.Warning,
                    modifier = Modifier.padding(
                        start = TxSpace.gutter,
                        top = TxSpace.s4,
                        end = TxSpace.gutter,
                    ),
                    content = {
                        TxButton(
                            text = stringResource(R.string.profile_security_tip_action),
                            onClick = onOpenTwoFactor,
                            variant = TxButtonVariant.TEXT,
                        )
                    },
                )
            }
        }
        // The menu is drawn even before the profile loads. Rows whose extra text comes from the
        // profile pass null until then.
        MenuCard {
            // The subtitle is the profile email, or null before the profile loads.
            SettingsRow(
                title = stringResource(R.string.profile_menu_personal),
                onClick = onOpenPersonalDetails,
                icon = Icons.Rounded.Person,
                subtitle = me?.email,
            )
            RowDivider()
            // The value is the KYC level label from labelRes, the same text as the header chip.
            SettingsRow(
                title = stringResource(R.string.profile_menu_verification),
                onClick = onOpenVerification,
                icon = Icons.Rounded.VerifiedUser,
                value = me?.let { stringResource(it.kyc.level.labelRes()) },
            )
            RowDivider()
            // The subtitle is a fixed hint that does not depend on the profile, so this row looks
            // the same before and after loading.
            SettingsRow(
                title = stringResource(R.string.profile_documents_title),
                onClick = onOpenDocuments,
                icon = Icons.Rounded.Description,
                subtitle = stringResource(R.string.profile_documents_row_hint),
            )
            RowDivider()
            // The value reads on or off from mfaEnabled, and is null before the profile loads.
            SettingsRow(
                title = stringResource(R.string.profile_menu_security),
                onClick = onOpenSecurity,
                icon = Icons.Rounded.Shield,
                value = me?.let {
                    stringResource(
                        if (it.mfaEnabled) R.string.profile_2fa_on else R.string.profile_2fa_off,
                    )
                },
            )
        }
        // Leaves empty space below the menu card when the screen is scrolled to its end.
        Spacer(Modifier.height(TxSpace.s7))
    }
}

/**
 * Lays out a left column (avatar circle plus add/change and remove captions) and a right column
 * (name, email, chips). All three avatar controls are disabled while avatarBusy, so another pick
 * or removal cannot start during a pending operation.
 */
@Composable
private fun ProfileHeader(
    me: MeDto,
    onClick: () -> Unit,
    avatarBusy: Boolean,
    onPickPhoto: () -> Unit,
    onRemovePhoto: () -> Unit,
) {
    val colors = TxTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Clip comes before background so the fill is round. The 72dp size bounds both the
            // cropped image and the initials.
            Box(
                Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(colors.primaryContainer)
                    .clickable(
                        enabled = !avatarBusy,
                        role = Role.Button,
                        onClick = onPickPhoto,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // With a URL the image is loaded asynchronously and cropped to fill the circle.
                // Without one, initials are drawn on the container color.
                if (me.avatarUrl != null) {
                    AsyncImage(
                        model = me.avatarUrl,
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // If both names are blank, the initials are empty and only the colored circle
                    // shows.
                    Text(
                        text = initials(me),
                        color = colors.onPrimaryContainer,
                        style = TxType.titleL,
                    )
                }
                // Box stacks its children, so the spinner is drawn on top of the image or initials
                // rather than replacing them.
                if (avatarBusy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = colors.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // The caption says add when there is no avatar and change when there is one. It
            // launches the same picker as the circle.
            Text(
                text = stringResource(
                    if (me.avatarUrl == null) R.string.profile_avatar_add
                    else R.string.profile_avatar_change,
                ),
                modifier = Modifier
                    .clickable(
                        enabled = !avatarBusy,
                        role = Role.Button,
                        onClick = onPickPhoto,
                    )
                    .padding(top = TxSpace.s2),
                color = colors.primaryText,
                style = TxType.labelS,
            )
            // Removal is only offered when an avatar URL exists.
            if (me.avatarUrl != null) {
                Text(
                    text = stringResource(R.string.profile_avatar_remove),
                    modifier = Modifier
                        .clickable(
                            enabled = !avatarBusy,
                            role = Role.Button,
                            onClick = onRemovePhoto,
                        )
                        .padding(top = TxSpace.s1),
                    color = colors.textTertiary,
                    style = TxType.labelS,
                )
            }
        }
        // Weight 1 gives this column all the width left over after the avatar column.
        Column(Modifier.weight(1f).padding(start = TxSpace.s5)) {
            // The trim drops the joining space when one name is empty. For example, first "A" and
            // last "" give "A"; two empty names give "".
            Text(
                text = "${me.firstName} ${me.lastName}".trim(),
                style = TxType.titleL,
                color = colors.textPrimary,
            )
            Text(text = me.email, style = TxType.bodyM, color = colors.textSecondary)
            Row(
                Modifier.padding(top = TxSpace.s3),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                verticalAlignment = Alignment.Top,
            ) {
                // The level chip is always shown. A second chip appears only for the two statuses
                // below.
                StatusChip(text = stringResource(me.kyc.level.labelRes()), tone = me.kyc.level.tone())
                when (me.status) {
                    ClientStatus.PENDING_CLOSURE -> StatusChip(
                        text = stringResource(R.string.profile_status_pending_closure),
                        tone = StatusTone.WARNING,
                    )
                    ClientStatus.BLOCKED -> StatusChip(
                        text = stringResource(R.string.profile_status_blocked),
                        tone = StatusTone.DANGER,
                    )
                    // Every ClientStatus constant is listed with no else branch. A newly added
                    // status must be handled here before the when is exhaustive again.
                    ClientStatus.ACTIVE, ClientStatus.CLOSED -> Unit
                }
            }
        }
    }
}

/**
 * Hides only when both conditions hold. A FULL profile at 80 percent, or a BASIC one at 100, still
 * shows the banner.
 */
@Composable
private fun CompleteProfileBanner(me: MeDto, onClick: () -> Unit) {
    // Полностью заполненный FULL-профиль — баннер не нужен.
    if (me.kyc.level == VerificationLevel.FULL &&
        me.flags.profileCompletionPercent >= PERCENT
    ) {
        return
    }
    val colors = TxTheme.colors
    // Pending review swaps in the review title and body text. The progress row is shown in both
    // cases.
    val inReview = me.kyc.status == KycStatus.PENDING_REVIEW
    // Clamps out-of-range values, so 130 becomes 100 and -5 becomes 0. The bar and the label
    // always agree within 0..100.
    val percent = me.flags.profileCompletionPercent.coerceIn(0, PERCENT)
    // Order matters here. The outer padding sits outside the clip, so the margin is neither
    // colored nor clickable. The ripple stays inside the rounded card, and the inner padding
    // insets the text.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.primaryContainer)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.gutter),
    ) {
        Text(
            text = stringResource(
                if (inReview) R.string.profile_banner_review_title
                else R.string.profile_banner_title,
            ),
            style = TxType.titleM,
            color = colors.onPrimaryContainer,
        )
        Text(
            text = stringResource(
                if (inReview) R.string.profile_banner_review_body
                else R.string.profile_banner_body,
            ),
            modifier = Modifier.padding(top = TxSpace.s2),
            color = colors.onPrimaryContainer,
            style = TxType.bodyM,
        )
        Row(Modifier.padding(top = TxSpace.s4), verticalAlignment = Alignment.CenterVertically) {
            // Converts the percent to a fraction; for example, 45 gives 45 / 100f = 0.45.
            LinearProgressIndicator(
                progress = { percent / PERCENT.toFloat() },
                modifier = Modifier.weight(1f),
                color = colors.primary,
                trackColor = colors.surface3,
            )
            // The label uses the clamped integer, so it always matches the bar.
            Text(
                text = stringResource(R.string.profile_percent, percent),
                modifier = Modifier.padding(start = TxSpace.s4),
                color = colors.onPrimaryContainer,
                style = TxType.labelM,
            )
        }
    }
}

/**
 * A full-width rounded surface that stacks its content with no spacing. Callers insert their own
 * dividers between rows.
 */
@Composable
private fun MenuCard(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, top = TxSpace.s5, end = TxSpace.gutter)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(TxTheme.colors.surface1),
    ) { content() }
}

/**
 * Maps each level to its label string, used by both the header chip and the verification menu row.
 */
fun VerificationLevel.labelRes(): Int = when (this) {
    VerificationLevel.NONE -> R.string.profile_level_none
    VerificationLevel.BASIC -> R.string.profile_level_basic
    VerificationLevel.FULL -> R.string.profile_level_full
}

/**
 * Chip tone rises with the level: warning for none, info for basic, success for full.
 */
fun VerificationLevel.tone(): StatusTone = when (this) {
    VerificationLevel.NONE -> StatusTone.WARNING
    VerificationLevel.BASIC -> StatusTone.INFO
    VerificationLevel.FULL -> StatusTone.SUCCESS
}

/**
 * Takes the first character of each trimmed name and uppercases it. listOfNotNull drops a name
 * with no characters. For example, "  ab" and "cd" give "AC"; "x" and "" give "X".
 */
private fun initials(me: MeDto): String =
    listOfNotNull(
        me.firstName.trim().firstOrNull(),
        me.lastName.trim().firstOrNull(),
    ).joinToString("") { it.uppercaseChar().toString() }
