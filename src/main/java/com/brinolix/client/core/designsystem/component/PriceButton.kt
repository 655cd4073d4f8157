/*
 * Draws Compose trade price buttons. A single button chooses its colours and label from its
 * enabled state, the market state, its style and its side, then shows the price with a fading
 * direction arrow in the corner. The pair composable puts a sell (bid) button and a buy (ask)
 * button side by side and can centre a spread badge over the gap between them. The arrow's state
 * is remembered once for each button. An effect keyed on the price restarts it, so every price
 * change makes the arrow visible, holds it, then fades it out.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlinx.coroutines.delay

/**
 * Alış/satış fiyat butonu: yuvarlatılmış zemin içinde Sell/Buy etiketi, altında [PriceText]
 * ve sağ üst köşede fiyat hareket oku.
 *
 * [PriceButtonStyle.TONAL] = yön rengi zeminli, [PriceButtonStyle.SOLID] = işlem yönünde dolu zemin.
 * Piyasa kapalıyken ([marketOpen] false) soluk renklerle ve "pending" etiketiyle çizilir.
 */
@Composable
fun PriceButton(
    side: TradeSide,
    price: Double,
    digits: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: PriceButtonStyle = PriceButtonStyle.TONAL,
    marketOpen: Boolean = true,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(TxRadius.s),
) {
    val colors = TxTheme.colors
    val direction = TxTheme.direction

    // The order of these cases matters: disabled beats market-closed, and both beat style. A
    // disabled SOLID BUY button therefore still gets surface2 with textDisabled, not the buy fill.
    val (container, content) = when {
        !enabled -> colors.surface2 to colors.textDisabled
        !marketOpen -> colors.surface2 to colors.textTertiary
        style == PriceButtonStyle.SOLID && side == TradeSide.BUY ->
            direction.buyFill to direction.onFill
        style == PriceButtonStyle.SOLID -> direction.sellFill to direction.onFill
        side == TradeSide.BUY -> direction.upContainer to direction.up
        else -> direction.downContainer to direction.down
    }
    // The label depends only on marketOpen, not on enabled. A disabled button in an open market
    // still reads plain sell or buy.
    val label = when (side) {
        TradeSide.SELL -> stringResource(if (marketOpen) R.string.tx_sell else R.string.tx_sell_pending)
        TradeSide.BUY -> stringResource(if (marketOpen) R.string.tx_buy else R.string.tx_buy_pending)
    }

    // This runs on every composition, but the returned state is remembered, so it survives
    // recomposition while the button stays in place.
    val tick = rememberTickIndicator(price)

    // The button is clipped before the background so the fill follows the shape. With enabled
    // false, clicks are ignored, but the Button role is kept.
    Box(
        modifier = modifier
            .height(if (style == PriceButtonStyle.SOLID) TxSize.primaryButton else PRICE_BUTTON_HEIGHT)
            .clip(shape)
            .background(container)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (style == PriceButtonStyle.SOLID) TxSpace.s3 else TxSpace.s2,
                    vertical = TxSpace.s2,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = label,
                color = content,
                maxLines = 1,
                style = TxType.labelS,
            )
            PriceText(
                price = price,
                digits = digits,
                style = TxType.numM,
                color = content,
            )
        }
        // The arrow is drawn only when the button is enabled and the market is open. The tick
        // effect still runs on every price change, so up stays current while the arrow is hidden.
        if (enabled && marketOpen) {
            // A SOLID button is already filled in its trade colour, so the arrow reuses the
            // on-fill content colour. Tonal buttons colour the arrow by tick direction instead.
            val tickColor = when {
                style == PriceButtonStyle.SOLID -> content
                tick.up -> direction.up
                else -> direction.down
            }
            // Alpha is read inside the graphicsLayer block, so each animation frame only changes
            // the layer's drawing and does not recompose this Text.
            Text(
                text = if (tick.up) PriceDirection.UP.arrow else PriceDirection.DOWN.arrow,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = TxSpace.s2, top = TxSpace.s2)
                    .graphicsLayer { alpha = tick.alpha.value },
                color = tickColor,
                maxLines = 1,
                style = TxType.labelS.copy(fontSize = TICK_ARROW_SIZE, lineHeight = TICK_ARROW_SIZE),
            )
        }
    }
}

/**
 * Bid/Ask çifti ve ortasında isteğe bağlı spread rozeti. Sol kart = satış (Bid),
 * sağ kart = alış (Ask); spread rozeti iki kartın ortasında durur.
 */
@Composable
fun PriceButtonPair(
    bid: Double,
    ask: Double,
    digits: Int,
    onSell: () -> Unit,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
    style: PriceButtonStyle = PriceButtonStyle.TONAL,
    marketOpen: Boolean = true,
    spreadLabel: String? = null,
    /** false iken iki buton da tıklanamaz ve soluk çizilir. */
    enabled: Boolean = true,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // spacedBy(SEAM) leaves a 2 dp gap. The two weight(1f) buttons then split the remaining
        // width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SEAM),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the outer corners are rounded, so the two buttons read as one rounded bar split
            // by the seam.
            PriceButton(
                side = TradeSide.SELL,
                price = bid,
                digits = digits,
                onClick = onSell,
                modifier = Modifier.weight(1f),
                style = style,
                marketOpen = marketOpen,
                enabled = enabled,
                shape = RoundedCornerShape(topStart = TxRadius.s, bottomStart = TxRadius.s),
            )
            PriceButton(
                side = TradeSide.BUY,
                price = ask,
                digits = digits,
                onClick = onBuy,
                modifier = Modifier.weight(1f),
                style = style,
                marketOpen = marketOpen,
                enabled = enabled,
                shape = RoundedCornerShape(topEnd = TxRadius.s, bottomEnd = TxRadius.s),
            )
        }
        // The badge comes after the Row inside the Box, so it draws on top, centred over the seam
        // by the Box's alignment.
        if (spreadLabel != null) {
            Text(
                text = spreadLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(TxRadius.xs))
                    .background(TxTheme.colors.surface3)
                    .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
                color = TxTheme.colors.textPrimary,
                style = TxType.numS,
            )
        }
    }
}

/**
 * Spread metni: digits 5 veya 3 ise puan/10 bir ondalıkla (pip) biçimlenir;
 * diğer durumlarda puan sayısı olduğu gibi yazılır.
 */
fun spreadInPips(spreadPoints: Int, digits: Int): String =
    if (digits == 5 || digits == 3) PriceFormat.format(spreadPoints / 10.0, 1)
    else spreadPoints.toString()

/**
 * Fiyat her değiştiğinde [TICK_HOLD_MS] boyunca tam opak, sonra 600 ms'de söner;
 * yeni bir tick gelirse önceki animasyon iptal edilip yeniden başlar.
 * İlk composition'da ve fiyat değişmeden gelen yeniden-composition'da animasyon başlamaz.
 * Yön rengi/oku fiyat farkından gelir.
 */
@Composable
private fun rememberTickIndicator(price: Double): TickIndicator {
    val state = remember { TickIndicator(price) }
    // The effect is keyed on price, so a new price cancels any running hold or fade and starts
    // over.
    LaunchedEffect(price) {
        val lastPrice = state.last
        // last is overwritten before the equality check, so the next change is always compared
        // with the newest price.
        state.last = price
        // On first composition, last was built from this same price, so nothing animates. The
        // comparison is exact Double equality.
        if (price == lastPrice) return@LaunchedEffect // degismemis → tick yok
        // Example: with last at 1.1000 and a new price of 1.1002, up becomes true. If 1.0999 then
        // arrives during the hold, that run is cancelled, up turns false, and alpha snaps back to
        // 1.
        state.up = price > lastPrice
        // snapTo jumps to full opacity at once, even when an earlier fade stopped partway.
        state.alpha.snapTo(1f)
        delay(TICK_HOLD_MS)
        // Counting the hold, the arrow is visible for about 850 ms after each change.
        state.alpha.animateTo(0f, tween(durationMillis = 600))
    }
    return state
}

/**
 * This is the delay in milliseconds before the fade starts.
 */
private const val TICK_HOLD_MS = 250L
/**
 * The arrow style uses this value for both font size and line height, which keeps the arrow's text
 * box tight in the corner.
 */
private val TICK_ARROW_SIZE = 8.sp

/** SOLID olmayan butonların yüksekliği. */
private val PRICE_BUTTON_HEIGHT = 44.dp

/** Bid/Ask butonları arasındaki boşluk. */
private val SEAM = 2.dp
