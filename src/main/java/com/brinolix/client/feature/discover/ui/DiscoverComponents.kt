/*
 * The shared Compose pieces of the discover screens, each group described where it starts below.
 * First it builds the shared frame for discover screens. A column stacks a top bar, a content area and an
 * optional bottom bar. It sits inside a full-screen Box with the theme background, so a snackbar
 * host can overlay the column. The content stretches between the bars because it alone carries
 * weight.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxDimens
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.ContentTaxonomy
import com.brinolix.client.feature.discover.domain.EventPhase
import java.time.Instant
import kotlin.ranges.coerceIn

private const val MAX_SYMBOLS = 3
private const val PAST_ALPHA = 0.55f

/**
 * Discover-owned page scaffold: a [TxTopBar], the weighted content, and an optional bottom bar
 * pinned under a divider, over the themed background. The optional [snackbarHostState] floats
 * a [SnackbarHost] at the bottom-center of the page.
 */
@Composable
fun DiscoverPage(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    snackbarHostState: SnackbarHostState? = null,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = TxTheme.colors
    // A Box rather than a Column lets the snackbar draw above the page instead of taking layout
    // space.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TxTopBar(title = title, onBack = onBack, actions = actions)
            // weight(1f) gives the content all the height left after both bars are measured, which
            // keeps the bottom bar pinned to the screen bottom even when the content is short.
            Column(modifier = Modifier.weight(1f).fillMaxWidth()) { content() }
            // When bottomBar is null, neither the divider nor the padded column is emitted, so the
            // content reaches the screen bottom.
            bottomBar?.let {
                HorizontalDivider(color = colors.stroke1)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                ) { it() }
            }
        }
        // Declared after the column inside the Box, so it is drawn on top; align comes from
        // BoxScope.
        snackbarHostState?.let {
            SnackbarHost(hostState = it, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/*
 * Builds reusable Compose pieces for the discover screen: a section header with an optional "View
 * all" action, and a horizontally scrolling strip of category chips. Both are stateless. Callers
 * pass in the selected category and the callbacks. The chip strip reports the tapped category
 * through onSelect, and the highlight only moves once the host passes that value back as selected.
 * Each entry of ContentTaxonomy.categories becomes one CategoryChip, labelled from string
 * resources. Sizes, spacing and colours come from the design-system tokens.
 */
/** A section header: title on the start, an optional "View all" affordance on the end. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    onViewAll: (() -> Unit)? = null,
) {
    // The minimum height keeps the whole header at touch-target size even with a short title. The
    // end padding is smaller than the start padding because the "View all" row adds its own
    // horizontal padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .padding(start = TxSpace.gutter, end = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all the width the action does not use, which pushes the action
        // to the end edge.
        Text(
            text = title,
            style = TxType.titleL,
            color = TxTheme.colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // With no callback, no action is drawn and the title fills the row.
        if (onViewAll != null) {
            // Clip comes before clickable so the ripple stays inside the rounded shape. Padding
            // comes after clickable so the padded area also takes taps.
            Row(
                modifier = Modifier
                    .heightIn(min = TxSize.minTouchTarget)
                    .clip(RoundedCornerShape(TxRadius.s))
                    .clickable(role = Role.Button, onClick = onViewAll)
                    .padding(horizontal = TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.discover_view_all),
                    style = TxType.labelM,
                    color = TxTheme.colors.primaryText,
                )
                // The arrow is decorative because the text beside it already labels the button.
                // The auto-mirrored icon flips in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = null,
                    tint = TxTheme.colors.primaryText,
                )
            }
        }
    }
}

/** The asset-type tab strip: one chip per entry of [ContentTaxonomy.categories], where null means "All". The host owns [selected]. */
@Composable
fun CategoryChips(
    selected: InstrumentCategory?,
    onSelect: (InstrumentCategory?) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = TxSpace.gutter),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // Keys must be unique in a LazyRow, so categories must not repeat. The null entry gets the
        // fixed key "ALL", and the others use their enum name.
        items(ContentTaxonomy.categories, key = { it?.name ?: "ALL" }) { category ->
            CategoryChip(
                label = if (category == null) {
                    // A null entry is the "All" chip, and it is highlighted when selected is null,
                    // since null == null.
                    stringResource(R.string.discover_chip_all)
                } else {
                    // For example, an enum named CRYPTO gets displayName "Crypto", which is then
                    // formatted into the chip string resource.
                    stringResource(R.string.discover_category_chip, category.displayName)
                },
                selected = selected == category,
                onClick = { onSelect(category) },
            )
        }
    }
}

/**
 * Draws one chip. The selected state switches its fill, border and text colour, and the tab role
 * is announced to accessibility services.
 */
@Composable
fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(TxRadius.s)
    // Selected chips use the tint fill with no border. Unselected chips use the input fill with a
    // hairline border drawn in the same shape, so the border follows the rounded corners. Passing
    // a bare Modifier to then adds nothing.
    Box(
        modifier = Modifier
            .heightIn(min = TxSize.minTouchTarget)
            .clip(shape)
            .background(if (selected) TxTheme.colors.primaryContainer else TxTheme.colors.surface2)
            .then(
                if (selected) Modifier
                else Modifier.border(TxDimens.hairline, TxTheme.colors.stroke2, shape),
            )
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = TxSpace.s4),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = TxType.labelL,
            color = if (selected) TxTheme.colors.primaryText else TxTheme.colors.textSecondary,
        )
    }
}

/** Display label for an asset-type category. */
private val InstrumentCategory.displayName: String
    get() = name.lowercase().replaceFirstChar { it.uppercase() }

/*
 * Shared Compose blocks for the discover feature: a fixed-height loading slot, an error panel and
 * a small colored label. ErrorBlock shows an icon, a message picked by discoverErrorText from the
 * DiscoverError, and exactly one tonal button. Which button appears depends on both the error and
 * whether the caller passed a sign-in handler. All three blocks take their colors, spacing and
 * type styles from the design system theme objects.
 */
@Composable
fun LoadingBlock(modifier: Modifier = Modifier, height: Dp = 120.dp) {
    // The spinner sits centered in a full-width box of fixed height, 120 dp unless the caller
    // passes another value.
    Box(modifier = modifier.fillMaxWidth().height(height), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = TxTheme.colors.primary)
    }
}

@Composable
fun ErrorBlock(
    error: DiscoverError,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onSignIn: (() -> Unit)? = null,
) {
    // Horizontal padding uses the gutter token, and children are spaced by s3 and centered.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description means accessibility services skip the icon, so the message
        // text alone conveys the error.
        Icon(Icons.Rounded.ErrorOutline, null, tint = TxTheme.colors.textTertiary)
        Text(discoverErrorText(error), color = TxTheme.colors.textSecondary, style = TxType.bodyM, textAlign = TextAlign.Center)
        // Offer sign-in only when it is the cause and a handler exists; otherwise fall back to retry.
        if (error == DiscoverError.SignInRequired && onSignIn != null) {
            TxButton(text = stringResource(R.string.discover_sign_in), onClick = onSignIn, variant = TxButtonVariant.TONAL)
        } else {
            TxButton(text = stringResource(R.string.discover_retry), onClick = onRetry, variant = TxButtonVariant.TONAL)
        }
    }
}

/**
 * Callers choose the content and container colors, so the same badge can show any tone.
 */
@Composable
fun ToneBadge(text: String, content: Color, container: Color, modifier: Modifier = Modifier) {
    // The modifier order matters here. Clip comes before background so the fill takes the rounded
    // shape, and padding comes after so the padding stays inside the colored area.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.xs))
            .background(container)
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
        color = content,
        maxLines = 1,
        style = TxType.labelS,
    )
}

/*
 * Builds two kinds of list rows for the discover screen. Both hand layout, logo and click handling
 * to InstrumentRow and fill only its leading and trailing slots. The nullable instrument supplies
 * only the logo URL, so a missing instrument passes a null logo URL and the row still renders.
 * Mover rows show a price and a colored change, while most-traded rows show a rank, a trade count
 * and a sentiment bar. Colors and text styles are read from TxTheme and TxType during composition.
 */
/**
 * Price and change are both formatted with mover.digits, so the two numbers show the same decimal
 * precision.
 */
@Composable
fun MoverRow(
    mover: MoverDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The color follows the direction derived from changePercent alone, not from the absolute
    // change, and a flat move uses the secondary text color instead of a direction color.
    val direction = PriceDirection.of(mover.changePercent)
    val changeColor = when (direction) {
        PriceDirection.UP -> TxTheme.direction.up
        PriceDirection.DOWN -> TxTheme.direction.down
        PriceDirection.FLAT -> colors.textSecondary
    }
    InstrumentRow(
        symbol = mover.symbol,
        description = mover.displayName,
        logoUrl = instrument?.logoUrl,
        onClick = onClick,
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = DiscoverFormat.price(mover.price, mover.digits),
                    color = colors.textPrimary,
                    style = TxType.numM,
                )
                Text(
                    text = DiscoverFormat.change(mover.change, mover.changePercent, mover.digits),
                    color = changeColor,
                    style = TxType.numS,
                )
            }
        },
    )
}

/**
 * Both slot widths are fixed, 24dp for the rank and 120dp for the trailing column, so these
 * columns line up from row to row.
 */
@Composable
fun MostTradedRow(
    item: MostTradedDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    InstrumentRow(
        symbol = item.symbol,
        description = item.displayName,
        logoUrl = instrument?.logoUrl,
        onClick = onClick,
        leading = {
            Text(
                text = item.rank.toString(),
                color = colors.textTertiary,
                style = TxType.numS,
                modifier = Modifier.width(24.dp),
            )
        },
        trailing = {
            Column(horizontalAlignment = Alignment.End, modifier = Modifier.width(120.dp)) {
                // The count is passed twice: first as the quantity that picks the plural form,
                // then as the format argument shown in the text.
                Text(
                    text = pluralStringResource(R.plurals.discover_trades, item.tradesCount.toInt(), item.tradesCount.toInt()),
                    color = colors.textSecondary,
                    style = TxType.bodyS,
                )
                // The buy percentage is passed through unchanged, and the top padding separates
                // the bar from the trade-count text above it.
                SentimentBar(
                    buyPercent = item.buyPercent,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        },
    )
}

/*
 * Renders a horizontal bar that splits a buy percentage against its sell complement, with a
 * percentage caption under each side. The input is clamped to 0..100 and turned into a 0..1 share.
 * That share sets the widths of the coloured segments in one Row, and the same clamped value feeds
 * the captions in a second Row. Colours, radius, spacing and text styles all come from the Tx
 * design-system objects.
 */
// Sentiment bar: draws a buy and sell split and the labels beneath it.
@Composable
fun SentimentBar(buyPercent: Double, modifier: Modifier = Modifier) {
    // Clamping stops out-of-range input from producing negative or over-full weights, so 130.0
    // becomes 100.0 and draws a solid buy bar.
    val buy = buyPercent.coerceIn(0.0, 100.0)
    // For example, 62.5 becomes 0.625, so the buy segment gets weight 0.625 and the sell segment
    // gets 0.375 of the width.
    val buyShare = (buy / 100.0).toFloat()
    Column(modifier = modifier.fillMaxWidth()) {
        // Clipping the whole row rounds the outer ends of the bar whether one segment or both are
        // drawn.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(TxRadius.pill)),
        ) {
            // Weights must be positive, so an empty segment is left out for pure buy/sell
            if (buyShare > 0f) {
                // fillMaxSize makes each segment fill its weighted slot across the full 4dp
                // height.
                Box(Modifier.weight(buyShare).fillMaxSize().background(TxTheme.direction.buyFill))
            }
            if (buyShare < 1f) {
                Box(Modifier.weight(1f - buyShare).fillMaxSize().background(TxTheme.direction.sellFill))
            }
        }
        // Caption below: buy percentage on start, sell percentage on end
        Row(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s1)) {
            // Weight 1f takes all the free space, which pushes the sell caption to the end of the
            // row.
            Text(
                text = stringResource(R.string.discover_sentiment_buy, buy.toInt()),
                style = TxType.labelS,
                color = TxTheme.colors.buyText,
                modifier = Modifier.weight(1f),
            )
            // Sell is taken from the truncated buy value, so the two captions always add up to
            // 100; for 62.9 they show 62 and 38.
            Text(
                text = stringResource(R.string.discover_sentiment_sell, 100 - buy.toInt()),
                style = TxType.labelS,
                color = TxTheme.colors.sellText,
            )
        }
    }
}

/*
 * Draws one tappable instrument line: the whole padded row fires onClick, holds the caller's
 * optional leading slot and required trailing slot around a logo and text, and ends with a
 * divider.
 */
// Tappable instrument line with a logo, a symbol and description, an optional
// leading slot and a trailing slot, followed by a divider.
@Composable
private fun InstrumentRow(
    symbol: String,
    description: String,
    logoUrl: String?,
    onClick: () -> Unit,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit,
) = Column {
    // Clickable comes before padding, so the tap target and ripple cover the padded area, and
    // heightIn keeps the row at least TxSize.quoteRow tall even when its content is shorter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.quoteRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading defaults to an empty lambda, so it adds nothing when the caller omits it.
        leading()
        InstrumentLogo(symbol = symbol, logoUrl = logoUrl, size = 36.dp)
        // Weight 1f gives the text column only the width left after the logo and trailing slot, so
        // long text shrinks rather than pushing the trailing content out.
        Column(Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
            Text(
                text = symbol,
                style = TxType.titleS,
                color = TxTheme.colors.textPrimary,
                maxLines = 1,
            )
            // The description is cut with an ellipsis, while the symbol above is clipped without
            // one.
            Text(
                text = description,
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        trailing()
    }
    // The divider sits outside the clickable row, so it is not part of the tap target.
    HorizontalDivider(
        modifier = Modifier.padding(start = TxSpace.gutter),
        color = TxTheme.colors.stroke1,
    )
}

/*
 * Builds one row of the news feed from a NewsListItemDto, passing taps to the caller's onClick.
 * Text fields stack in a column beside an optional thumbnail, and a divider closes the row.
 */
/** A single news row: symbols, title, meta line, an optional image and a divider below. */
@Composable
fun NewsRow(
    article: NewsListItemDto,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    Column {
        // The click modifier comes before the padding, so the padded area also takes taps. The
        // divider below sits outside this Row and is not clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the text column fill whatever width the fixed 64dp image leaves, so a
            // long title wraps and ellipsizes instead of pushing the image off screen.
            Column(modifier = Modifier.weight(1f)) {
                // The symbol line is skipped when the list is empty, and it shows only the first
                // three symbols: A, B, C, D becomes "A · B · C".
                if (article.symbols.isNotEmpty()) {
                    Text(
                        text = article.symbols.take(MAX_SYMBOLS).joinToString(" · "),
                        color = colors.primaryText,
                        style = TxType.labelS,
                    )
                }
                Text(
                    text = article.title,
                    color = colors.textPrimary,
                    style = TxType.titleS,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    modifier = Modifier.padding(top = TxSpace.s1),
                    text = articleMeta(article.publishedAt, article.source),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
            // With a null imageUrl there is no image, and the text column takes the full row
            // width.
            article.imageUrl?.let { url ->
                NetworkImage(
                    url = url,
                    modifier = Modifier
                        .padding(start = TxSpace.s4)
                        .size(64.dp),
                )
            }
        }
        // The divider starts at the gutter inset, lining up with the row's text rather than the
        // screen edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}

/*
 * Renders one signal as a full-width tappable row. Colours come from TxTheme, spacing from TxSpace
 * and text styles from TxType. The direction and horizon chip is drawn by SignalBadge, and
 * relativeDateTime turns publishedAt into the timestamp text.
 */
// Tappable signal row: symbol, badge and publish time on one line, then title and summary,
// with a divider below.
@Composable
fun SignalRow(signal: SignalDto, onClick: () -> Unit) {
    val colors = TxTheme.colors
    // The outer Column keeps the divider outside the clickable area, so taps and the ripple cover
    // only the content above it.
    Column {
        // Because clickable comes before padding, the padded space is also part of the tap target;
        // Role.Button tells accessibility services to announce the row as a button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = signal.symbol,
                    style = TxType.titleS,
                    color = colors.textPrimary,
                )
                SignalBadge(
                    direction = signal.direction,
                    horizon = signal.horizon,
                    modifier = Modifier.padding(start = TxSpace.s3),
                )
                // weight(1f) gives the timestamp all the row width left after the symbol and
                // badge, and TextAlign.End pushes the time to the right edge.
                Text(
                    text = relativeDateTime(signal.publishedAt),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f),
                )
            }
            // Title and summary are each capped at two lines with an ellipsis, so a row never
            // grows past four text lines below the header.
            Text(
                text = signal.title,
                style = TxType.titleS,
                color = colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
            Text(
                text = signal.summary,
                style = TxType.bodyM,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The divider is inset by the gutter on the start side only, so it lines up with the text
        // instead of spanning the full width.
        HorizontalDivider(
            color = colors.stroke1,
            modifier = Modifier.padding(start = TxSpace.gutter),
        )
    }
}

/*
 * Renders one signal as a card, with a header row holding the logo, the symbol, a relative publish
 * time and a direction-and-horizon badge, then the title and summary. The optional instrument
 * supplies only the logo URL, everything else comes from the signal, and a tap anywhere on the
 * card calls the caller's onClick.
 */
// Draws one trading signal as a clickable card.
@Composable
fun SignalCard(
    signal: SignalDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = TxTheme.colors

    // The caller's modifier comes first, and clip precedes background so the fill takes the
    // rounded shape. Clickable precedes padding, so the padded area is also part of the touch
    // target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.surface1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.gutter),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no instrument, a null logo URL is passed alongside the symbol.
            InstrumentLogo(signal.symbol, instrument?.logoUrl, size = 32.dp)
            // The weight makes this column take the width left over, so the badge sits at the
            // row's end.
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s3)) {
                Text(signal.symbol, style = TxType.titleS, color = colors.textPrimary)
                Text(
                    text = relativeDateTime(signal.publishedAt),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                )
            }
            SignalBadge(signal.direction, signal.horizon)
        }

        // Title and summary are capped at two and three lines with ellipses, which keeps each
        // card's height bounded however long the text is.
        Text(
            text = signal.title,
            style = TxType.titleS,
            color = colors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
        Text(
            text = signal.summary,
            style = TxType.bodyS,
            color = colors.textSecondary,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
    }
}

/*
 * Renders one economic event as a tappable list row, followed by an inset divider. The caller
 * passes the event's phase, its start time and the current time in epoch milliseconds. The phase
 * chooses the leading badge, and also whether the row is dimmed with a check mark or offers a
 * reminder bell. Row taps go to onClick and bell taps go to onBell. The row holds no state of its
 * own, so the caller decides what both callbacks do.
 */
/** One economic event row: a timing badge, the impact badge, the title and any values. Past rows are
 * dimmed and show a check mark; other rows show a bell button for the reminder.
 */
@Composable
internal fun EventRow(
    event: EconomicEventDto,
    phase: EventPhase,
    startsAtMs: Long,
    nowMs: Long,
    onClick: () -> Unit,
    onBell: () -> Unit,
) {
    val t = TxTheme.colors
    // The past flag alone decides both the dimming and which trailing icon is drawn; the badge
    // choice below switches on the full phase instead.
    val past = phase == EventPhase.PAST
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(start = TxSpace.gutter, top = TxSpace.s3, bottom = TxSpace.s3),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .alpha(if (past) PAST_ALPHA else 1f),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s2), verticalAlignment = Alignment.CenterVertically) {
                    when (phase) {
                        // The countdown gets the time left until the start, for example a start of
                        // 1_000_000 ms and a now of 880_000 ms gives 120_000 ms.
                        EventPhase.STARTING_SOON -> ToneBadge(
                            countdownText(startsAtMs - nowMs),
                            t.onPrimary,
                            t.primary,
                        )
                        EventPhase.JUST_STARTED -> ToneBadge(
                            stringResource(R.string.discover_event_just_now),
                            t.info,
                            t.infoContainer,
                        )
                        else -> ToneBadge(
                            DiscoverFormat.time(Instant.ofEpochMilli(startsAtMs)),
                            t.textSecondary,
                            t.surface2,
                        )
                    }
                    ImpactBadge(event.impact)
                }
                Text(
                    text = listOf(DiscoverFormat.flag(event.countryCode), event.title)
                        .filter { it.isNotEmpty() }.joinToString(" "),
                    modifier = Modifier.padding(top = TxSpace.s2),
                    color = t.textPrimary,
                    style = TxType.titleS,
                )
                // The values block is drawn only when at least one of previous, forecast or actual
                // is present, so rows without figures have no empty gap.
                if (event.previous != null || event.forecast != null || event.actual != null) {
                    EventValues(event, Modifier.padding(top = TxSpace.s2))
                }
            }
            // Past carries no reminder affordance — a neutral mark instead.
            if (past) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = stringResource(R.string.discover_event_past),
                    modifier = Modifier.padding(horizontal = TxSpace.s4),
                    tint = t.textTertiary,
                )
            } else {
                IconButton(onClick = onBell) {
                    if (event.reminderMinutesBefore != null) {
                        // The same minute count is passed twice, once to pick the plural form and
                        // once as the number shown in the description.
                        val mins = event.reminderMinutesBefore ?: 0
                        Icon(
                            imageVector = Icons.Rounded.NotificationsActive,
                            contentDescription = pluralStringResource(R.plurals.discover_reminder_set, mins, mins),
                            tint = t.primaryText,
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.Notifications,
                            contentDescription = stringResource(R.string.discover_reminder_add),
                            tint = t.textTertiary,
                        )
                    }
                }
            }
        }
        // The divider starts at the gutter inset rather than the screen edge.
        HorizontalDivider(modifier = Modifier.padding(start = TxSpace.gutter), color = t.stroke1)
    }
}

/*
 * Shows an economic event's previous, forecast and actual figures as three labelled columns.
 * EventValues lays out a full-width row and gives each column weight 1f, so the three share the
 * width equally. The private EventValue puts a small tertiary label above the figure, and large
 * only switches the figure between the numL and numS styles.
 */
// A row of the event's previous, forecast and actual values in equal-width cells.
@Composable
internal fun EventValues(
    event: EconomicEventDto,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Call order fixes the left-to-right order of previous, forecast and actual, and all three
        // use the event's single unit.
        EventValue(stringResource(R.string.discover_event_previous), event.previous, event.unit, large, Modifier.weight(1f))
        EventValue(stringResource(R.string.discover_event_forecast), event.forecast, event.unit, large, Modifier.weight(1f))
        EventValue(stringResource(R.string.discover_event_actual), event.actual, event.unit, large, Modifier.weight(1f))
    }
}

@Composable
private fun EventValue(
    label: String,
    value: String?,
    unit: String?,
    large: Boolean,
    modifier: Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = label,
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyS,
        )
        // A missing value is shown as a dash in the muted colour.
        val shown = value?.let { "$it${unit ?: ""}" } ?: "—"
        // A value of 3.2 with unit % reads 3.2%, and with a null unit just 3.2; only a null value
        // is muted.
        Text(
            text = shown,
            color = if (value == null) TxTheme.colors.textTertiary else TxTheme.colors.textPrimary,
            style = if (large) TxType.numL else TxType.numS,
        )
    }
}

/*
 * Provides a bottom-sheet picker built from selectable rows. OptionSheet places the caller's rows
 * inside TxBottomSheet and stacks them with fixed spacing. Each OptionRow is one choice, and both
 * its selected flag and its onClick come from the caller. Neither composable keeps selection
 * state, so the caller must update selected after onClick for the highlight and check mark to
 * move.
 */
@Composable
fun OptionSheet(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    TxBottomSheet(onDismiss = onDismiss, title = title) {
        // The content lambda runs in ColumnScope, so rows get s2 gaps between each other but none
        // before the first row or after the last.
        Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s2)) { content() }
        // Bottom spacing below the options
        Box(Modifier.padding(bottom = TxSpace.s5))
    }
}

@Composable
fun OptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    leading: String? = null,
    annotated: AnnotatedString? = null,
) {
    val c = TxTheme.colors
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.listRow)
                .clip(RoundedCornerShape(TxRadius.s))
                .background(if (selected) c.surface3 else c.surface2)
                .clickable(role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty string counts as absent, so no stray end padding appears.
        if (!leading.isNullOrEmpty()) {
            Text(leading, modifier = Modifier.padding(end = TxSpace.s3), style = TxType.bodyL)
        }
        // A non-null annotated replaces label for display, and weight(1f) gives the text the
        // leftover width, pushing the check icon to the row's end.
        Text(
            annotated ?: AnnotatedString(label),
            modifier = Modifier.weight(1f),
            style = TxType.bodyL,
            color = c.textPrimary,
        )
        // Only the selected row shows the check, tinted with primaryText.
        if (selected) Icon(Icons.Rounded.Check, null, tint = c.primaryText)
    }
}
