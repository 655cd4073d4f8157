/*
 * Renders the home screen's swipeable promo banners from a list of BannerDto. BannerCarousel owns
 * the pager state and, below the pager, draws one indicator dot per banner from that state's
 * current page. BannerPage draws a single card, passing taps back through the onOpen callback the
 * caller supplies. The pager's page count and each page's content both read from the same banners
 * list, so list index and page index always match.
 */
package com.brinolix.client.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.BannerDto

/**
 * Opacity of the bg color at the gradient's left edge. It fades to fully transparent at the right
 * edge, so the artwork shows through more the further right it sits.
 */
private const val SCRIM_ALPHA = 0.85f

/**
 * Fixed pager height; each BannerPage fills it, so every card is the same size however long its
 * title or subtitle runs.
 */
private val BANNER_HEIGHT = 156.dp
/**
 * Inactive dots are 2dp smaller than the active one. The row aligns its children to the top, so
 * small dots line up with the top of the 8dp active dot rather than its centre.
 */
private val DOT = 6.dp
private val ACTIVE_DOT = 8.dp

/**
 * Home banner carousel: swipes through [banners], with a page-indicator row beneath
 * when there is more than one. Renders nothing when [banners] is empty.
 *
 * Each banner shows its `imageUrl` (when present) under a `bg`-color scrim so text
 * stays legible, followed by its title, subtitle and an optional call-to-action.
 * Tapping a banner that has a `link` calls [onOpen].
 */
@Composable
fun BannerCarousel(
    banners: List<BannerDto>,
    onOpen: (BannerDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before rememberPagerState means an empty list composes nothing at all, not even
    // the indicator row's top padding.
    if (banners.isEmpty()) return

    // The page count is a lambda that reads banners.size each time it is called, so the pager
    // follows a longer or shorter list on recomposition while the remembered state keeps its
    // current page.
    val pagerState = rememberPagerState(pageCount = { banners.size })

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .height(BANNER_HEIGHT),
            // Horizontal content padding lets neighbouring pages peek in at the edges.
            contentPadding = PaddingValues(horizontal = TxSpace.gutter),
            pageSpacing = TxSpace.s3,
        ) { page ->
            BannerPage(
                banner = banners[page],
                onOpen = onOpen,
            )
        }

        // A lone banner gets no dots, since there is no other page to point to.
        if (banners.size > 1) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    // Small top gap so the dots never abut the card's bottom edge.
                    .padding(top = TxSpace.s3),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s2, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                for (i in banners.indices) {
                    // Reading pagerState.currentPage here ties the dots to the pager, so the
                    // highlight moves whenever currentPage changes during or after a swipe.
                    val isActive = i == pagerState.currentPage
                    Box(
                        modifier = Modifier
                            .size(if (isActive) ACTIVE_DOT else DOT)
                            .clip(CircleShape)
                            // Active dot takes primary; inactive uses a quiet stroke so it
                            // doesn't compete with the banners themselves.
                            .background(if (isActive) TxTheme.colors.primary else TxTheme.colors.stroke2),
                    )
                }
            }
        }
    }
}

/**
 * Stacks one card from the bottom up: the surface2 fill, then the optional image and scrim, then
 * the text column on top.
 */
@Composable
private fun BannerPage(
    banner: BannerDto,
    onOpen: (BannerDto) -> Unit,
) {
    val colors = TxTheme.colors
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.surface2)
            .clickable(enabled = banner.link != null, role = Role.Button) { onOpen(banner) },
        contentAlignment = Alignment.TopStart,
    ) {
        // The image and scrim are drawn together or not at all; with no imageUrl the text sits
        // directly on surface2.
        banner.imageUrl?.let { imageUrl ->
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Scrim so the headline/CTA stay legible over arbitrary artwork. A
            // left-to-right gradient keeps the image visible on the right while the
            // text column on the left sits over the background-colored band.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.horizontalGradient(listOf(colors.bg.copy(alpha = SCRIM_ALPHA), Color.Transparent))),
            )
        }
        // SpaceBetween pins the title block to the top and the CTA pill to the bottom of the
        // fixed-height card; without a CTA only the top block is shown.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(TxSpace.gutter),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = banner.title,
                    color = colors.textPrimary,
                    style = TxType.titleM,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                banner.subtitle?.let { subtitle ->
                    Text(
                        text = subtitle,
                        color = colors.textSecondary,
                        style = TxType.bodyS,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        modifier = Modifier.padding(top = TxSpace.s2),
                    )
                }
            }
            // A label with no link is not shown, so the card never displays an action that would
            // do nothing. The pill has no click handler of its own, so a tap on it is handled by
            // the card's clickable.
            if (banner.link != null && banner.ctaLabel != null) {
                Text(
                    text = banner.ctaLabel ?: "",
                    color = colors.onPrimary,
                    style = TxType.labelM,
                    modifier = Modifier
                        .clip(RoundedCornerShape(TxRadius.pill))
                        .background(colors.primary)
                        .padding(horizontal = TxSpace.s5, vertical = TxSpace.s3),
                )
            }
        }
    }
}
