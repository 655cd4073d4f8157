/*
 * Draws the bottom of the new-order sheet from a NewOrderUiState: a padded column with the risk
 * summary, any submit error and one hint line, then a divider and a fixed-height button row. The
 * order type's side decides the row. With no side it offers sell and buy buttons; with a side it
 * offers a single send button gated by canSend. Every button reports its OrderSide through
 * onSubmit, and the only state kept here is a remembered click lambda.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Fixed height of the action row; both layouts fill it, and the divider between sell and buy takes
 * 60% of it, about 31 dp.
 */
private val BUTTONS_HEIGHT = 52.dp

// 시트 하단: 리스크 요약, 제출 오류, 안내 문구, 보내기 버튼 행.
@Composable
private fun BottomArea(state: NewOrderUiState, onSubmit: (OrderSide) -> Unit) {
    val colors = TxTheme.colors
    val type = state.input.type
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter)) {
        // Stop-loss and take-profit count as set as soon as their fields hold any non-blank text,
        // whether or not it parses; with no account the currency falls back to an empty string.
        RiskSummary(
            preview = state.currentPreview,
            stopLossSet = state.input.stopLossText.isNotBlank(),
            takeProfitSet = state.input.takeProfitText.isNotBlank(),
            currency = state.account?.currency.orEmpty(),
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // The error shows only while submitError is non-null. The hint line below it prefers
        // blockerText; only when that is null does a non-pending type get the no-market warning,
        // and a pending type with no blocker shows no hint at all.
        state.submitError?.let { error -> ErrorText(tradeErrorText(error), Modifier.padding(top = TxSpace.s2)) }
        (blockerText(state)
            ?: if (!type.pending) stringResource(R.string.trade_no_market_warning) else null)?.let { message ->
            Text(
                message,
                color = colors.textTertiary,
                style = TxType.bodyS,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s2, horizontal = 0.dp),
            )
        }
    }
    HorizontalDivider(color = colors.stroke1)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(BUTTONS_HEIGHT)
            .coachMarkTarget("practice_ticket_confirm"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val side = type.side
        if (side == null) { // 방향 없음: 매도·매수 두 버튼과 구분선.
            SideButton(OrderSide.SELL, state, onSubmit, Modifier.weight(1f))
            Box(Modifier.width(1.dp).fillMaxHeight(0.6f).background(colors.stroke1))
            SideButton(OrderSide.BUY, state, onSubmit, Modifier.weight(1f))
        } else { // BUY/SELL: 보내기 버튼 하나.
            // The same flag drives clickability and text color, so a button that cannot send also
            // looks disabled.
            val enabled = state.canSend(side)
            // Keyed on side and onSubmit, so the same lambda is reused across recompositions until
            // either changes.
            val onClick = remember(side, onSubmit) { { onSubmit(side) } }
            Box(
                modifier = Modifier
                    .weight(1f).fillMaxHeight()
                    .clickable(
                        enabled = enabled,
                        role = Role.Button,
                        onClick = onClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // While submitting is non-null the label reads as sending, but only the enabled
                // flag decides whether taps get through.
                Text(
                    stringResource(if (state.submitting != null) R.string.trade_no_sending else R.string.trade_no_place),
                    color = if (enabled) colors.primaryText else colors.textDisabled,
                    style = TxType.titleM,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
