/*
 * Shows one article from ArticleViewModel state, collected with the lifecycle, inside a
 * DiscoverPage titled by the article kind. The loaded article is checked first, so it stays on
 * screen even if the state also reports loading or an error. ArticleBody lays the article out top
 * to bottom in a scrolling column, and its optional parts are left out when their data is absent.
 */
package com.brinolix.client.feature.discover.articles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.FlowRow
import com.brinolix.client.core.designsystem.component.LinkChip
import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.NewsArticleDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.NetworkImage
import com.brinolix.client.feature.discover.ui.articleMeta

/** Статья (с секцией инструментов). */
@Composable
fun ArticleScreen(
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    viewModel: ArticleViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val article = state.article
    // While the article is still null (loading or failed), the title falls back to the news
    // string.
    val title = stringResource(
        if (article?.kind == ArticleKind.ANALYSIS) R.string.discover_analysis else R.string.discover_news,
    )
    DiscoverPage(title = title, onBack = onBack) {
        // If the article is null, nothing is loading and there is no error, the page content is
        // empty.
        when {
            article != null -> ArticleBody(article, onOpenInstrument)
            state.loading -> LoadingBlock()
            // The branch condition has already checked that error is non-null, and the retry
            // button calls viewModel.load again.
            state.error != null -> ErrorBlock(state.error!!, viewModel::load)
        }
    }
}

@Composable
private fun ArticleBody(article: NewsArticleDto, onOpenInstrument: (String) -> Unit) {
    val colors = TxTheme.colors
    // The handler is read here during composition because the click lambda below cannot read
    // composition locals itself.
    val uriHandler = LocalUriHandler.current
    // The scroll modifier comes before padding, so the gutter scrolls together with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(article.title, color = colors.textPrimary, style = TxType.headline)
        // Null parts are dropped before joining, so a missing author gives just the meta text with
        // no trailing separator. With both present the result is "meta · author".
        Text(
            listOfNotNull(articleMeta(article.publishedAt, article.source), article.author)
                .joinToString(" · "),
            color = colors.textTertiary,
            style = TxType.bodyS,
        )
        // The image has a fixed height of 200dp and is skipped entirely when imageUrl is null.
        article.imageUrl?.let { NetworkImage(it, Modifier.fillMaxWidth().height(200.dp), article.title) }
        Text(article.summary, color = colors.textPrimary, style = TxType.bodyL)
        MarkdownText(markdown = article.body, style = TxType.bodyL)
        // The button opens the video URL through the platform URI handler, and it is shown only
        // when videoUrl is non-null.
        article.videoUrl?.let {
            TxButton(
                text = stringResource(R.string.discover_watch_video),
                onClick = { uriHandler.openUri(it) },
                variant = TxButtonVariant.TONAL,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // With no symbols, both the heading and the chip row are omitted, so no empty heading
        // appears.
        if (article.symbols.isNotEmpty()) {
            Text(
                stringResource(R.string.discover_article_instruments),
                color = colors.textPrimary,
                style = TxType.titleS,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                // Each chip passes its own symbol string to onOpenInstrument.
                article.symbols.forEach { symbol ->
                    LinkChip(label = symbol, onClick = { onOpenInstrument(symbol) })
                }
            }
        }
        // The disclaimer always ends the column, whatever optional parts appear above it.
        Text(
            stringResource(R.string.discover_disclaimer),
            color = colors.textTertiary,
            style = TxType.bodyS,
        )
    }
}
