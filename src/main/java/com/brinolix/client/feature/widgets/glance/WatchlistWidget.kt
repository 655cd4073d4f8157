/*
 * Renders the watchlist widget body from a LauncherSnapshot and picks the layout by its status.
 * Signed-out and empty snapshots show only the title and a prompt, and pass a null link to
 * WidgetSurface. A ready snapshot passes the quotes deep link and shows a header row followed by
 * quote rows. The row count comes from the widget's current height minus fixed padding, using the
 * same header and row heights that QuoteRow draws with. Each QuoteRow resolves its own instrument
 * intent and is clickable only when one exists. WatchlistWidget is the Glance widget that shows it,
 * reading the snapshot from the singleton store through the Hilt entry point.
 */
package com.brinolix.client.feature.widgets.glance

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import com.brinolix.client.feature.widgets.R
import com.brinolix.client.feature.widgets.data.LauncherSnapshot
import com.brinolix.client.feature.widgets.data.WidgetQuote
import com.brinolix.client.feature.widgets.di.launcherEntryPoint
import com.brinolix.client.feature.widgets.format.WidgetFormat
import com.brinolix.client.feature.widgets.links.LauncherIntents
import com.brinolix.client.feature.widgets.links.LauncherLinks
import java.time.ZoneId

/**
 * Fixed width of the change column, so percentages line up in every row whatever their text
 * length.
 */
private const val CHANGE_WIDTH_DP = 72
private const val HEADER_DP = 24f
/**
 * Used both to count the visible rows and as each QuoteRow's height, which keeps the count in step
 * with the drawn rows.
 */
private const val ROW_DP = 26f
/**
 * Taken off the widget height before the rows are counted.
 */
private const val VERTICAL_PADDING_DP = 20f

/**
 * Resizable watchlist widget: shows the stored snapshot's quotes and follows its updates. The
 * exact size is needed to count the rows that fit.
 */
class WatchlistWidget : GlanceAppWidget() {

    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val store = context.launcherEntryPoint().store()
        // Read first, so the first composition shows the stored snapshot at once.
        val initial = store.currentSnapshot()
        provideContent {
            val snapshot by store.snapshot.collectAsState(initial)
            WatchlistContent(snapshot)
        }
    }
}

/** Watchlist widget content: a header plus one row per visible quote. */
@Composable
internal fun WatchlistContent(snapshot: LauncherSnapshot) {
    val context = LocalContext.current
    when (snapshot.status) {
        LauncherSnapshot.Status.SIGNED_OUT ->
            WidgetSurface(null) {
                WidgetMessage(
                    context.getString(R.string.launcher_widget_watchlist_title),
                    context.getString(R.string.launcher_widget_sign_in),
                )
            }

        LauncherSnapshot.Status.EMPTY ->
            WidgetSurface(null) {
                WidgetMessage(
                    context.getString(R.string.launcher_widget_watchlist_title),
                    context.getString(R.string.launcher_widget_open_app),
                )
            }

        LauncherSnapshot.Status.READY -> {
            val deepLink = "/launcher/quotes"
            WidgetSurface(deepLink) {
                // Show only as many quote rows as fit the widget's height.
                val header =
                    snapshot.updatedAtMs?.let { WidgetFormat.updatedAt(it, ZoneId.systemDefault()) }
                // header is null when the snapshot has no updatedAtMs; updatedLabel receives it
                // together with the stale flag.
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // defaultWeight lets the title take the leftover width, which pushes the
                    // updated label to the right edge.
                    Text(
                        context.getString(R.string.launcher_widget_watchlist_title),
                        style = WidgetText.title,
                        maxLines = 1,
                        modifier = GlanceModifier.defaultWeight(),
                    )
                    Text(
                        updatedLabel(header, snapshot.stale),
                        style = WidgetText.caption,
                        maxLines = 1,
                    )
                }

                // Example: a widget 180dp tall leaves 160dp, which goes to visibleRows along with
                // the 24dp header and 26dp row heights.
                val availableDp =
                    LocalSize.current.height.value -
                        VERTICAL_PADDING_DP
                val rows = WidgetFormat.visibleRows(availableDp, HEADER_DP, ROW_DP)
                // With no quotes, this message shows and the take below renders nothing, so the
                // header still appears.
                if (snapshot.quotes.isEmpty()) {
                    Text(
                        context.getString(R.string.launcher_widget_no_quotes),
                        style = WidgetText.caption,
                        modifier = GlanceModifier.padding(top = 8.dp),
                    )
                }
                // take needs a non-negative count; a count larger than the list simply shows every
                // quote.
                snapshot.quotes.take(rows).forEach { QuoteRow(it) }
            }
        }
    }
}

@Composable
private fun QuoteRow(quote: WidgetQuote) {
    val context = LocalContext.current
    // A null intent leaves the row without a click action.
    val intent = LauncherIntents.open(context, LauncherLinks.instrument(quote.symbol))

    Row(
        modifier =
            GlanceModifier.fillMaxWidth()
                .height(ROW_DP.dp)
                .let { if (intent != null) it.clickable(actionStartActivity(intent)) else it },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            quote.symbol,
            style = WidgetText.body,
            maxLines = 1,
            modifier = GlanceModifier.defaultWeight(),
        )
        // The bid is formatted with the quote's own digits and drawn in the tertiary color while
        // the market is closed.
        Text(
            WidgetFormat.price(quote.bid, quote.digits),
            style =
                WidgetText.body.copy(
                    color = if (quote.marketOpen) WidgetColors.textPrimary else WidgetColors.textTertiary,
                    textAlign = TextAlign.End,
                ),
            maxLines = 1,
        )
        // The same changePercent drives both the text and its color, through WidgetFormat.trend
        // and WidgetColors.trend.
        Text(
            WidgetFormat.changePercent(quote.changePercent),
            style =
                WidgetText.body.copy(
                    color = WidgetColors.trend(WidgetFormat.trend(quote.changePercent)),
                    textAlign = TextAlign.End,
                ),
            maxLines = 1,
            modifier = GlanceModifier.width(CHANGE_WIDTH_DP.dp),
        )
    }
}
