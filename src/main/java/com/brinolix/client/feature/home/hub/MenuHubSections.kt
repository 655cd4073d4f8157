/*
 * Renders the two halves of the Menu hub screen from the one HomeUiState that HomeViewModel
 * publishes, plus a helper that exposes that state's refresh flag and refresh action. MenuHubTop
 * and MenuHubBody each collect uiState on their own, and with the default hiltViewModel() inside
 * one ViewModelStoreOwner they read the same model instance, so they stay in step. The top half
 * chooses between the client row, a section error and a skeleton, then adds a next-step card for
 * the first pending step. The body filters banners by whether that card is showing and adds a
 * referral card. All navigation leaves through the HomeDestinations callbacks.
 */
package com.brinolix.client.feature.home.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.home.HomeUiState
import com.brinolix.client.feature.home.HomeViewModel
import com.brinolix.client.feature.home.R
import com.brinolix.client.feature.home.components.BannerCarousel
import com.brinolix.client.feature.home.components.HomeCard
import com.brinolix.client.feature.home.components.ReferralCard
import com.brinolix.client.feature.home.components.StoriesRow
import com.brinolix.client.feature.home.components.texts
import com.brinolix.client.feature.home.navigation.HomeDestinations
import com.brinolix.client.feature.home.ui.asString

/** Size of the circular avatar in the client row. */
private val AVATAR_SIZE = 48.dp

/** Size of the next-step progress ring and its stroke width. */
private val RING_SIZE = 48.dp
private val RING_STROKE = 4.dp

/**
 * PERCENT is both the upper clamp for completion values and the divisor that turns them into a
 * 0..1 progress fraction, so 65 becomes 0.65.
 */
private const val PERCENT = 100

/**
 * Exposes the refresh state and the refresh handler of the shared [HomeViewModel] for the Menu hub screen.
 */
@Composable
fun rememberMenuHubRefresh(viewModel: HomeViewModel = hiltViewModel()): MenuHubRefresh {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // refreshing flag updates only while the screen is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // refreshing is read again on each recomposition, and refresh is a method reference, so
    // calling it goes straight to viewModel.refresh.
    return MenuHubRefresh(refreshing = state.refreshing, refresh = viewModel::refresh)
}

/**
 * Top section of the Menu hub: the stories row, the client row (avatar + name + email + verification chip)
 * on the left and the wallet tile on the right, then the conditional next-step card. While the client is not
 * loaded it shows the section error (with retry) or the client-row skeleton.
 */
@Composable
fun MenuHubTop(
    destinations: HomeDestinations,
    onOpenStory: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        // Stories strip, only when there are stories.
        if (state.stories.isNotEmpty()) {
            StoriesRow(stories = state.stories, onOpen = onOpenStory)
        }
        // Copying state.me into a local lets Kotlin smart-cast it to non-null inside the branch,
        // which a delegated state property would not allow.
        val me = state.me
        // A loaded client takes priority even when an error is also set. The error block shows
        // only when there is no client, and the skeleton only when there is neither client nor
        // error.
        if (me != null) {
            // Client row on the left, wallet tile on the right.
            Row(
                modifier = Modifier.padding(end = TxSpace.gutter),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the client row the width left after the wallet tile is
                // measured, so a long name or email ellipsizes instead of pushing the tile off
                // screen.
                ClientRow(me = me, onClick = destinations.openProfile, modifier = Modifier.weight(1f))
                WalletTile(wallets = state.wallets, onClick = destinations.openWallet)
            }
        } else if (state.error != null) {
            // SectionError only shows the message; the retry action itself is viewModel.retry.
            SectionError(state = state, onRetry = viewModel::retry)
        } else {
            // This branch covers the first load, when no client has arrived and no error is set.
            ClientRowSkeleton()
        }
        // The next-step card for the client's first pending step, under the client row.
        val step = me?.flags?.nextSteps?.firstOrNull()
        // Only the first pending step gets a card, so a list starting with DEPOSIT shows the
        // deposit card and later steps wait. When me is null or the list is empty, step is null
        // and nothing is drawn.
        if (me != null && step != null) {
            // The raw completion percent is passed through; NextStepCard clamps it.
            NextStepCard(
                step = step,
                completionPercent = me.flags.profileCompletionPercent,
                onAction = { openStep(destinations, step) },
            )
        }
    }
}

/**
 * Body section of the Menu hub: the banner carousel then the referral card when one is available.
 */
@Composable
fun MenuHubBody(
    destinations: HomeDestinations,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // The body collects the same uiState, so its banner choice follows the same snapshot the top
    // section renders.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        // Which banners are visible depends on whether the top section shows a next-step card.
        val nextStepShown = state.me?.flags?.nextSteps?.isNotEmpty() == true
        // nextStepShown uses the same non-empty nextSteps test that decides whether MenuHubTop
        // shows its card, so the two sections agree. `== true` turns a null chain into false
        // before MenuHubRules.visibleBanners filters the list.
        val banners: List<BannerDto> = MenuHubRules.visibleBanners(state.banners, nextStepShown)
        if (banners.isNotEmpty()) {
            // Tapping a banner with a null link does nothing; other banners go to openLink. The
            // whole carousel is left out when filtering leaves no banners.
            BannerCarousel(banners = banners, onOpen = { banner ->
                banner.link?.let { destinations.openLink(it) }
            })
        }
        // Referral, when present.
        state.referral?.let { referral ->
            ReferralCard(referral = referral, onSeeDetails = destinations.openInviteFriends)
        }
    }
}

/** Routes a next-step action to the deposit, the real-account creation, or the generic next-step destination. */
private fun openStep(destinations: HomeDestinations, step: NextStep) {
    // DEPOSIT and CREATE_REAL_ACCOUNT have their own destinations. Every other value goes to
    // openNextStep with the step itself, so a new NextStep value reaches that route without
    // changes here.
    when (step) {
        NextStep.DEPOSIT -> destinations.openDeposit()
        NextStep.CREATE_REAL_ACCOUNT -> destinations.openRealAccount()
        else -> destinations.openNextStep(step)
    }
}

/**
 * The client row: a circular avatar with the client's name and email, plus a verification chip below them.
 * The avatar shows the profile photo when there is one (cropped circle) and falls back to the name initials.
 */
@Composable
private fun ClientRow(me: MeDto, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    // clickable comes before padding, so the touch target includes the padded area around the
    // avatar and text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before background, so the container color fills a circle, and the image that
        // matches the parent size is clipped to that circle too.
        Box(
            modifier = Modifier
                .size(AVATAR_SIZE)
                .clip(CircleShape)
                .background(colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The let branch returns Unit from AsyncImage, which is non-null, so the initials
            // fallback after ?: runs only when avatarUrl is null.
            me.avatarUrl?.let { url ->
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
            } ?: Text(
                text = MenuHubRules.initials(me.firstName, me.lastName),
                color = colors.onPrimaryContainer,
                style = TxType.titleM,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = TxSpace.s5),
        ) {
            // trim removes the stray space when one part is empty: firstName "X" with an empty
            // lastName shows "X".
            Text(
                text = "${me.firstName} ${me.lastName}".trim(),
                color = colors.textPrimary,
                style = TxType.titleM,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = me.email,
                color = colors.textSecondary,
                style = TxType.bodyS,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            VerificationChip(me = me, modifier = Modifier.padding(top = TxSpace.s2))
        }
    }
}

/** The verification chip: the KYC verification state, or the profile-completion percent while in progress. */
@Composable
private fun VerificationChip(me: MeDto, modifier: Modifier = Modifier) {
    // The percent is clamped to 0..100, so 130 shows as 100. Only the IN_PROGRESS chip uses it.
    val percent = me.flags.profileCompletionPercent.coerceIn(0, PERCENT)
    // MenuHubRules.verification maps the KYC level and status to one badge. Each badge pairs one
    // string with one status tone.
    when (MenuHubRules.verification(me.kyc.level, me.kyc.status)) {
        VerificationBadge.VERIFIED -> StatusChip(
            text = stringResource(R.string.home_shell_verified),
            tone = StatusTone.SUCCESS,
            modifier = modifier,
        )
        VerificationBadge.IN_REVIEW -> StatusChip(
            text = stringResource(R.string.home_shell_in_review),
            tone = StatusTone.INFO,
            modifier = modifier,
        )
        VerificationBadge.REJECTED -> StatusChip(
            text = stringResource(R.string.home_shell_rejected),
            tone = StatusTone.DANGER,
            modifier = modifier,
        )
        VerificationBadge.IN_PROGRESS -> StatusChip(
            text = stringResource(R.string.home_shell_verification_percent, percent),
            tone = StatusTone.WARNING,
            modifier = modifier,
        )
    }
}

/** The next-step card: a progress ring with the completion percent, title + body, and an action button. */
@Composable
private fun NextStepCard(step: NextStep, completionPercent: Int, onAction: () -> Unit) {
    val colors = TxTheme.colors
    val copy = step.texts()
    // The same clamp keeps the ring fraction and its label in range, so -5 draws an empty ring
    // labelled 0.
    val percent = completionPercent.coerceIn(0, PERCENT)
    HomeCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(RING_SIZE), contentAlignment = Alignment.Center) {
                // Progress is supplied as a lambda, and the clamped value maps to a fraction, so
                // 40 draws 0.4 of the ring.
                CircularProgressIndicator(
                    progress = { percent.toFloat() / PERCENT.toFloat() },
                    modifier = Modifier.size(RING_SIZE),
                    color = colors.primary,
                    strokeWidth = RING_STROKE,
                    trackColor = colors.surface3,
                )
                // The label is drawn centred over the ring inside the same RING_SIZE box and shows
                // the clamped value, not the raw one.
                Text(
                    text = stringResource(R.string.home_next_step_percent, percent),
                    color = colors.textPrimary,
                    style = TxType.labelS,
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = TxSpace.s4),
            ) {
                Text(
                    text = stringResource(copy.title),
                    color = colors.textPrimary,
                    style = TxType.titleM,
                )
                Text(
                    text = stringResource(copy.body),
                    color = colors.textSecondary,
                    style = TxType.bodyS,
                    modifier = Modifier.padding(top = TxSpace.s1),
                )
            }
        }
        // The button sits below the icon row, outside it, and spans the full card width. onAction
        // is the caller's openStep routing.
        TxButton(
            text = stringResource(copy.action),
            onClick = onAction,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s5),
        )
    }
}

/** Per-section error block: the error message and a Retry button. */
@Composable
private fun SectionError(state: HomeUiState, onRetry: () -> Unit) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The error is turned into text with asString. orEmpty leaves the label blank if error is
        // null by the time this runs.
        val message = state.error?.asString().orEmpty()
        Text(
            text = message,
            color = colors.textSecondary,
            style = TxType.bodyM,
            modifier = Modifier.weight(1f),
        )
        // The TEXT variant keeps the retry action light beside the message, in contrast to the
        // full button in the next-step card.
        TxButton(
            text = stringResource(R.string.home_retry),
            onClick = onRetry,
            variant = TxButtonVariant.TEXT,
        )
    }
}

/** Skeleton placeholder for the client row (avatar circle + two text bars) while loading. */
@Composable
private fun ClientRowSkeleton() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(AVATAR_SIZE).clip(CircleShape).background(TxTheme.colors.surface2))
        Column(
            modifier = Modifier.padding(start = TxSpace.s5),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        ) {
            // Two fixed-width bars, 160 and 120 dp, stand in for the name and email lines at 14 dp
            // high.
            listOf(160.dp, 120.dp).forEach { width ->
                Box(
                    modifier = Modifier
                        .size(width, 14.dp)
                        .clip(RoundedCornerShape(TxRadius.s))
                        .background(TxTheme.colors.surface2),
                )
            }
        }
    }
    // This box is emitted as a second child into the caller's Column, so that Column's spacedBy
    // gap applies on both sides of it in addition to its own height.
    Box(modifier = Modifier.height(TxSpace.s1))
}
