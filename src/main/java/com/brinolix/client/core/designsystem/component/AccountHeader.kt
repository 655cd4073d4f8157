/*
 * Draws an account summary bar and its reusable parts with Jetpack Compose. AccountHeader has two
 * columns. The left column shows the account number with a switch affordance, then a row of tags.
 * The right column shows equity and floating P&L, coloured by price direction. AccountTypeTag
 * draws the REAL/DEMO label, and both AccountHeader and AccountTitleBlock use it.
 * AccountTitleBlock is a compact tappable title that merges its parts into one accessibility node.
 * maskedAccountNumber formats a number so that only its last VISIBLE_DIGITS digits show.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType

// 残高ヘッダーバー（口座ID・種別タグ・残高・浮動損益）。

// 口座番号は末尾4桁だけ表示
private const val VISIBLE_DIGITS = 4

/**
 * Every value comes from data and the theme on each composition, and nothing is remembered here.
 * Taps are forwarded only to onSwitchAccount.
 */
@Composable
fun AccountHeader(
    data: AccountHeaderData,
    onSwitchAccount: () -> Unit, // アカウント切替
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // The left column has weight(1f), so it gets whatever width remains after the right column is
    // measured at its content width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // アカウントID＋種別タグ列（タップでアカウント切替）
        Column(modifier = Modifier.weight(1f)) {
            // Only the arrow and the account number form the tap target. The tag row below is
            // outside the clickable.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable(
                    onClick = onSwitchAccount,
                    role = Role.Button,
                    onClickLabel = stringResource(com.brinolix.client.core.designsystem.R.string.tx_switch_account),
                ),
            ) {
                Icon(
                    imageVector = Icons.Rounded.KeyboardArrowDown,
                    contentDescription = null, // 行のclickableがラベルを持つので装飾扱い
                    tint = colors.textSecondary,
                )
                // In TextStyle.merge, the attributes that numM sets override those from titleM.
                Text(
                    text = data.accountNumber,
                    style = TxType.titleM.merge(TxType.numM),
                    color = colors.textPrimary,
                )
            }

            Row(
                modifier = Modifier.padding(top = TxSpace.s2),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A group tag chip is drawn only when rememberAccountGroupTag returns non-null.
                AccountTypeTag(type = data.accountType)
                // 口座グループタグ（あればNEUTRALトーンのStatusChip）
                rememberAccountGroupTag(data.typeTag)?.let { StatusChip(it, StatusTone.NEUTRAL) }
                // A zero or negative count hides the chip. The count is passed twice: once to pick
                // the plural form and once as the format argument.
                if (data.openTrades > 0) {
                    // 保有中の取引がある場合のみ件数チップを表示
                    StatusChip(
                        text = pluralStringResource(R.plurals.tx_open_trades, data.openTrades, data.openTrades),
                        tone = StatusTone.WARNING,
                    )
                }
            }
        }

        // 残高＋浮動損益列
        Column(horizontalAlignment = Alignment.End) {
            // equity is a preformatted string and is shown unchanged, right-aligned under the
            // column's End alignment.
            Text(
                text = data.equity,
                style = TxType.numL,
                color = colors.textPrimary,
                textAlign = TextAlign.End,
            )
            // FLAT falls back to secondary text colour instead of a direction colour.
            val pnlColor = when (data.pnlDirection) {
                PriceDirection.UP -> TxTheme.direction.up
                PriceDirection.DOWN -> TxTheme.direction.down
                PriceDirection.FLAT -> colors.textSecondary
            }
            // A non-empty arrow gets one trailing space to separate it from the amount. An empty
            // arrow adds nothing, so the P&L text never starts with a stray space.
            val arrow = data.pnlDirection.arrow.let { if (it.isEmpty()) "" else "$it " }
            Text(
                text = arrow + data.floatingPnl,
                style = TxType.numS,
                color = pnlColor,
            )
        }
    }
}

/**
 * 口座種別タグ（REAL／DEMO）。REALは枠線、DEMOは塗りつぶし背景で表示する。
 */
@Composable
fun AccountTypeTag(type: AccountType) {
    val colors = TxTheme.colors
    val shape = RoundedCornerShape(TxRadius.xs)
    // container is only drawn for DEMO. The REAL branch draws a border in the content colour and
    // ignores its Transparent container.
    val (label, container, content) = when (type) {
        AccountType.REAL -> Triple(
            stringResource(R.string.tx_account_real),
            Color.Transparent,
            colors.success,
        )
        AccountType.DEMO -> Triple(
            stringResource(R.string.tx_account_demo),
            colors.infoContainer,
            colors.info,
        )
    }
    // padding comes last in the chain, so the text sits inside the border or the filled
    // background, not outside it.
    Text(
        text = label,
        style = TxType.labelS,
        color = content,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .then(
                when (type) {
                    AccountType.REAL -> Modifier.border(
                        BorderStroke(1.dp, content),
                        shape,
                    )
                    // clip comes before background so that the fill follows the rounded shape.
                    AccountType.DEMO -> Modifier.clip(shape).background(container)
                },
            )
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
    )
}

/**
 * ヘッダー用のアカウントタイトルブロック。
 * 左から順に: 画面タイトル／種別タグ／口座番号（1行・省略記号で切り詰め）／▾。
 * ブロック全体がアカウント切替のタップ領域。accountTypeがnullなら種別タグは出さない。
 */
@Composable
fun AccountTitleBlock(
    title: String,
    accountType: AccountType?,
    maskedNumber: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // 口座番号が無い場合は「口座なし」の文言を表示する。
    val chip = maskedNumber ?: stringResource(R.string.tx_shell_no_account)
    // When accountType is null, typeWord is null and listOfNotNull drops it. The description
    // argument is then chip alone. Otherwise it is typeWord, a space, and chip.
    val typeWord = accountType?.let {
        stringResource(if (it == AccountType.REAL) R.string.tx_account_real else R.string.tx_account_demo)
    }
    // タイトル・種別・口座番号をまとめた読み上げ用の説明文
    val chipDescription = stringResource(
        R.string.tx_shell_account_chip_description,
        title,
        listOfNotNull(typeWord, chip).joinToString(" "),
    )
    // clip comes before clickable so the press indication stays inside the rounded corners.
    // padding comes after clickable, so the padded area is also tappable.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.m))
            .clickable(
                onClick = onClick,
                role = Role.Button,
                onClickLabel = stringResource(R.string.tx_switch_account),
            )
            // 子要素のセマンティクスを消し、まとめた説明文と見出し属性だけを公開する。
            .clearAndSetSemantics {
                // Screen readers hear this single sentence instead of the separate title, tag,
                // number and icon.
                this.contentDescription = chipDescription
                heading()
            }
            .padding(horizontal = TxSpace.s2, vertical = TxSpace.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // タイトルは1行
        Text(
            text = title,
            style = TxType.titleM,
            color = colors.textPrimary,
            maxLines = 1,
        )
        // The type tag takes no space at all when accountType is null.
        if (accountType != null) AccountTypeTag(accountType)
        // 口座番号だけがweight(fill=false)で縮み、はみ出しは省略記号にする。
        Text(
            text = chip,
            modifier = Modifier.weight(1f, fill = false),
            style = TxType.labelS,
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // ▾は装飾アイコン（ラベルは親のclickableが持つ）。
        Icon(
            imageVector = Icons.Rounded.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(CHIP_ARROW),
            tint = colors.textSecondary,
        )
    }
}

/** AccountTitleBlockの▾アイコンのサイズ。 */
private val CHIP_ARROW = 16.dp

/**
 * 口座番号を末尾4桁だけ見える形（"•••• 1234"）にする。4桁以下はそのまま返す。
 */
fun maskedAccountNumber(number: Long): String {
    // For example, 98765432 gives "98765432". Its length is 8, which exceeds 4, so the result is
    // "•••• 5432". The number 123 has length 3 and is returned as "123".
    val digits = number.toString()
    return if (digits.length <= VISIBLE_DIGITS) {
        digits
    } else {
        "•••• ${digits.takeLast(VISIBLE_DIGITS)}"
    }
}
