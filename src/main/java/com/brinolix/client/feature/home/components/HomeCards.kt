/*
 * Builds the home dashboard cards: a shared rounded container, a wallet balance card with deposit,
 * withdraw and transfer tiles, a next-step prompt card, and a referral card that opens the system
 * share sheet. Every card renders inside HomeCard, which supplies margin, corner clipping, surface
 * colour and inner padding, so each card only provides its content lambda. WalletCard chooses one
 * primary wallet and gates its action tiles by the client flags. NextStepCard maps a NextStep to
 * string resources through texts() and shows a progress bar only for questionnaire steps.
 * ReferralCard resolves its share text during composition and hands it to share() on click.
 */
package com.brinolix.client.feature.home.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxActionTile
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ClientFlagsDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WalletStatus
import com.brinolix.client.feature.home.R
import com.brinolix.client.feature.home.ui.HomeFormat

/**
 * Composable-блоки главного экрана — «фронтальный» UI-kit дашборда.
 *
 *  - [WalletCard]   — баланс + действия с гейтингом по [ClientFlagsDto] (canDeposit /
 *    canWithdraw).
 *  - [NextStepCard] — контекстный следующий шаг (NextStep) + CTA.
 *  - [ReferralCard] — реф-ссылка с share-sheet.
 *  - [HomeCard]     — общая оболочка карточки (поверхность + радиус + паддинг).
 *
 * Все стилизуемые — из [TxTheme].
 */

/** Общая оболочка карточки дашборда. */
@Composable
fun HomeCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Modifier order matters here. The first gutter padding comes before clip and background, so
    // it acts as an outer margin, while the last padding sits inside the coloured surface. The
    // clickable comes after the clip, so its ripple stays inside the rounded shape. With a null
    // onClick an empty Modifier is chained and the card does not react to taps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(TxTheme.colors.surface1)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.Top,
    ) {
        // Children stack top to bottom with no spacing of their own, so each card adds its own
        // padding or spacers between items.
        content()
    }
}

/** Баланс + операции: дизейбл/причина по [ClientFlagsDto]. */
@Composable
fun WalletCard(
    wallets: List<WalletDto>,
    flags: ClientFlagsDto?,
    onDeposit: () -> Unit,
    onWithdraw: () -> Unit,
    onTransfer: () -> Unit,
    onOpenTransactions: (() -> Unit)? = null,
) {
    val c = TxTheme.colors
    // The primary wallet is the first one in PRIMARY_CURRENCY. Failing that it is the first wallet
    // of any currency, and it is null only when the list is empty. For example, [EUR, USD, USD]
    // picks the first USD entry and [EUR, GBP] picks EUR.
    val primary = wallets.firstOrNull { it.currency == PRIMARY_CURRENCY } ?: wallets.firstOrNull()
    HomeCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title takes the remaining width through weight(1f), which pushes the frozen chip
            // to the right edge.
            Text(
                stringResource(R.string.home_wallet_title),
                color = c.textPrimary,
                style = TxType.titleM,
                modifier = Modifier.weight(1f),
            )
            // The frozen chip depends only on the primary wallet's status, so a frozen secondary
            // wallet shows no chip.
            if (primary?.status == WalletStatus.FROZEN) {
                StatusChip(stringResource(R.string.home_wallet_frozen), StatusTone.DANGER)
            }
        }
        Spacer(Modifier.height(TxSpace.s4))
        // An empty wallet list shows a placeholder line instead of balances, but the action tiles
        // below are still drawn and still gated by flags.
        if (primary == null) {
            Text(stringResource(R.string.home_wallet_empty), color = c.textSecondary, style = TxType.bodyM)
        } else {
            // Bottom alignment keeps the large amount and the smaller currency code on a shared
            // baseline area; the extra bottom padding on the code lifts it slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(HomeFormat.amount(primary.available), color = c.textPrimary, style = TxType.numXL)
                Text(
                    primary.currency,
                    color = c.textSecondary,
                    style = TxType.numM,
                    modifier = Modifier.padding(start = TxSpace.s3, bottom = TxSpace.s2),
                )
            }
            Text(stringResource(R.string.home_wallet_available), color = c.textTertiary, style = TxType.bodyS)
            // The pending-withdrawals line appears only when HomeFormat.isPositive accepts the
            // amount, and it is tinted with the warning colour.
            if (HomeFormat.isPositive(primary.pendingWithdrawals)) {
                Text(
                    stringResource(
                        R.string.home_wallet_pending_withdrawals,
                        HomeFormat.amount(primary.pendingWithdrawals),
                        primary.currency,
                    ),
                    color = c.warning,
                    style = TxType.bodyS,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
            // Прочие кошельки — секонд-лайн.
            wallets.filter { it.id != primary.id }.forEach { w ->
                Row(modifier = Modifier.padding(top = TxSpace.s3)) {
                    // Every other wallet gets a compact row with its currency on the left, taking
                    // the free width, and its available amount on the right. Wallets are excluded
                    // by id, so any entry sharing the primary's id is hidden as well.
                    Text(
                        w.currency,
                        color = c.textSecondary,
                        style = TxType.labelM,
                        modifier = Modifier.weight(1f),
                    )
                    Text(HomeFormat.amount(w.available), color = c.textPrimary, style = TxType.numS)
                }
            }
        }
        Spacer(Modifier.height(TxSpace.s5))
        // The three tiles split the row width equally because each uses weight(1f).
        Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s3), verticalAlignment = Alignment.Top) {
            // Null flags leave deposit enabled. The tile is disabled only when flags are present
            // and canDeposit is false.
            TxActionTile(
                icon = Icons.Rounded.ArrowDownward,
                label = stringResource(R.string.home_wallet_deposit),
                onClick = onDeposit,
                modifier = Modifier.weight(1f),
                locked = flags != null && !flags.canDeposit,
            )
            // Same rule as deposit: disabled only when flags are present and canWithdraw is false.
            TxActionTile(
                icon = Icons.Rounded.ArrowUpward,
                label = stringResource(R.string.home_wallet_withdraw),
                onClick = onWithdraw,
                modifier = Modifier.weight(1f),
                locked = flags != null && !flags.canWithdraw,
            )
            // Transfer passes no disabled value, so the flags never gate it.
            TxActionTile(
                icon = Icons.Rounded.SwapHoriz,
                label = stringResource(R.string.home_wallet_transfer),
                onClick = onTransfer,
                modifier = Modifier.weight(1f),
            )
        }
        // Понятная причина, когда действие недоступно.
        val lockReason = when {
            // Only one hint line is shown, and the deposit lock is checked first. When both
            // deposit and withdraw are locked, the user sees only the deposit hint. When flags are
            // missing there is no hint, which matches the enabled tiles above.
            flags == null -> null
            !flags.canDeposit -> R.string.home_wallet_hint_deposit_locked
            !flags.canWithdraw -> R.string.home_wallet_hint_withdraw_locked
            else -> null
        }
        // The hint Text is emitted only when one of the branches above picked a resource id.
        lockReason?.let {
            Text(
                stringResource(it),
                color = c.textTertiary,
                style = TxType.bodyS,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }
        // The transactions link is optional, and without a callback no button is laid out.
        if (onOpenTransactions != null) {
            TxButton(
                text = stringResource(R.string.home_shell_transactions),
                onClick = onOpenTransactions,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s3),
                variant = TxButtonVariant.TEXT,
            )
        }
    }
}

/** Контекстные шаги — по NextStep. Шаги анкеты показывают completion-бар и процент. */
@Composable
fun NextStepCard(
    step: NextStep,
    completionPercent: Int,
    onAction: () -> Unit,
) {
    val c = TxTheme.colors
    // copy holds resource ids rather than text, so each id is resolved with stringResource inside
    // composition.
    val copy = step.texts()
    HomeCard {
        Text(stringResource(copy.title), color = c.textPrimary, style = TxType.titleM)
        Text(
            stringResource(copy.body),
            color = c.textSecondary,
            style = TxType.bodyM,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // Only the three questionnaire steps in PROFILE_STEPS show completion. Every other step
        // goes straight to the action button.
        if (step in PROFILE_STEPS) {
            Row(
                modifier = Modifier.padding(top = TxSpace.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The percent is clamped to 0..100 before division. A value of 130 draws a full
                // bar, -5 draws an empty one, and 45 gives 0.45f.
                LinearProgressIndicator(
                    progress = { completionPercent.coerceIn(0, PERCENT) / 100f },
                    color = c.primary,
                    trackColor = c.surface3,
                    modifier = Modifier.weight(1f),
                )
                // The label applies the same clamp, so the number shown always matches the bar.
                Text(
                    stringResource(R.string.home_next_step_percent, completionPercent.coerceIn(0, PERCENT)),
                    color = c.textSecondary,
                    style = TxType.labelM,
                    modifier = Modifier.padding(start = TxSpace.s4),
                )
            }
        }
        // The action button is always present and calls the single onAction callback whatever the
        // step; the caller decides what happens.
        TxButton(
            text = stringResource(copy.action),
            onClick = onAction,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s5),
            variant = TxButtonVariant.TONAL,
        )
    }
}

/** Реферальная программа: код/ссылка + поделиться + (по желанию) «подробнее». */
@Composable
fun ReferralCard(
    referral: ReferralSummaryDto,
    onSeeDetails: (() -> Unit)? = null,
) {
    val c = TxTheme.colors
    val context = LocalContext.current
    // The share text and chooser title are resolved here because stringResource is composable and
    // cannot run inside the click lambda that calls share.
    val shareText = stringResource(R.string.home_referral_share_text, referral.link)
    val chooserTitle = stringResource(R.string.home_referral_share)
    // Passing onSeeDetails both makes the whole card clickable and adds the details button. When
    // it is null, neither appears.
    HomeCard(onClick = onSeeDetails) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The gift icon is decorative, with no content description, and is drawn inside a 40dp
            // circle filled with the primary container colour.
            Icon(
                imageVector = Icons.Rounded.CardGiftcard,
                contentDescription = null,
                tint = c.primaryText,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(c.primaryContainer)
                    .padding(TxSpace.s3),
            )
            Column(modifier = Modifier.padding(start = TxSpace.s4)) {
                Text(stringResource(R.string.home_referral_title), color = c.textPrimary, style = TxType.titleM)
                Text(
                    stringResource(R.string.home_referral_body, referral.code),
                    color = c.textSecondary,
                    style = TxType.bodyS,
                )
            }
        }
        // The statistics line appears only once at least one person has been referred. It shows
        // the referred count followed by the funded count.
        if (referral.referredCount > 0) {
            Text(
                stringResource(R.string.home_referral_stats, referral.referredCount, referral.fundedCount),
                color = c.textTertiary,
                style = TxType.bodyS,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
        Row(
            modifier = Modifier.padding(top = TxSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // The share button always shows. It fills the full row alone, or half of it when the
            // details button is present.
            TxButton(
                text = stringResource(R.string.home_referral_share),
                onClick = { share(context, shareText, chooserTitle) },
                modifier = Modifier.weight(1f),
                variant = TxButtonVariant.OUTLINE,
            )
            // The details button reuses the same callback as the card-wide click.
            if (onSeeDetails != null) {
                TxButton(
                    text = stringResource(R.string.home_referral_details),
                    onClick = onSeeDetails,
                    modifier = Modifier.weight(1f),
                    variant = TxButtonVariant.TONAL,
                )
            }
        }
    }
}

/** Системный «поделиться». Глушит ActivityNotFound, если шаринга нет. */
private fun share(context: Context, text: String, title: String) {
    // Builds a plain-text ACTION_SEND intent and wraps it in a chooser, so the user picks the
    // receiving app on each share instead of a remembered default.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    try {
        // If no activity can take the chooser, the ActivityNotFoundException is caught and the tap
        // simply does nothing.
        context.startActivity(Intent.createChooser(send, title))
    } catch (_: ActivityNotFoundException) {
        // Нет приёмника шаринга — безопасно молчим.
    }
}

/** Текст/CTA для [NextStep]. */
fun NextStep.texts(): NextStepCopy = when (this) {
    // This when has no else branch and is exhaustive over NextStep, so a new step value will not
    // compile until it gets its own title, body and action strings.
    NextStep.VERIFY_EMAIL ->
        NextStepCopy(R.string.home_step_verify_email_title, R.string.home_step_verify_email_body, R.string.home_step_verify_email_action)
    NextStep.COMPLETE_PROFILE ->
        NextStepCopy(R.string.home_step_profile_title, R.string.home_step_profile_body, R.string.home_step_profile_action)
    NextStep.TAKE_APPROPRIATENESS_TEST ->
        NextStepCopy(R.string.home_step_test_title, R.string.home_step_test_body, R.string.home_step_test_action)
    NextStep.UPLOAD_DOCUMENTS ->
        NextStepCopy(R.string.home_step_documents_title, R.string.home_step_documents_body, R.string.home_step_documents_action)
    NextStep.ACCEPT_LEGAL_DOCUMENTS ->
        NextStepCopy(R.string.home_step_legal_title, R.string.home_step_legal_body, R.string.home_step_legal_action)
    NextStep.WAIT_FOR_REVIEW ->
        NextStepCopy(R.string.home_step_review_title, R.string.home_step_review_body, R.string.home_step_review_action)
    NextStep.CREATE_REAL_ACCOUNT ->
        NextStepCopy(R.string.home_step_account_title, R.string.home_step_account_body, R.string.home_step_account_action)
    NextStep.DEPOSIT ->
        NextStepCopy(R.string.home_step_deposit_title, R.string.home_step_deposit_body, R.string.home_step_deposit_action)
    NextStep.CONTACT_SUPPORT ->
        NextStepCopy(R.string.home_step_support_title, R.string.home_step_support_body, R.string.home_step_support_action)
}

/** Шаги, у которых есть completion-бар (анкета). */
private val PROFILE_STEPS = setOf(
    NextStep.COMPLETE_PROFILE,
    NextStep.TAKE_APPROPRIATENESS_TEST,
    NextStep.UPLOAD_DOCUMENTS,
)

/** Основная валюта баланса на главном. */
private const val PRIMARY_CURRENCY = "USD"
/**
 * Upper bound of the completion clamp in NextStepCard. The progress value divides by 100f
 * directly, so this constant must stay 100 for the bar and the label to agree.
 */
private const val PERCENT = 100
