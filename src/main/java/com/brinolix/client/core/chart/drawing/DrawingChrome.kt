/*
 * Draws the temporary UI that sits over the chart while drawing tools are in use: back-press
 * handling, the text-note dialog, the style sheet, a capacity notice and viewport scrolling to
 * reveal a drawing. Everything is driven by fields on DrawingController, such as textRequest,
 * settingsId, notice and revealId. Each piece is composed only while its field is non-null, and
 * closes when a callback or effect writes null back to that field. The reveal path reads the
 * model's bars and the spacing, offset and auto price range from ChartState, then writes a new
 * offset or asks ChartState to reveal a price.
 */
package com.brinolix.client.core.chart.drawing

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.TimeIndex
import com.brinolix.client.core.chartmath.viewport.ViewportMath
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay

/** Okrajová rezerva jako podíl šířky plochy grafu, aby cíl neležel přesně u kraje. */
private const val EDGE_SHARE = 0.05f

/** Oznámení o kapacitě se schová samo po této době. */
private const val NOTICE_MS = 3_000L

/**
 * Chrome kreslících nástrojů: textový dialog, panel stylu kresby,
 * systémový „zpět“ a krátké oznámení o kapacitě.
 */
@Composable
fun BoxScope.DrawingChrome(
    controller: DrawingController,
    model: ChartModel,
    state: ChartState,
) {
    // Texty se přepočítají při změně zdrojů či jazyka a předají se controlleru.
    val resources = LocalResources.current
    val configuration = LocalConfiguration.current
    // The configuration's first locale is used, falling back to the JVM default when none is
    // present.
    val locale = configuration.locales[0] ?: Locale.getDefault()
    // Keying remember on these inputs rebuilds DrawingTexts, and reassigns it to the controller,
    // only when the controller, resources, configuration or locale change, not on every
    // recomposition.
    remember(controller, resources, configuration, locale) {
        DrawingTexts(
            resources = resources,
            locale = locale,
        ).also { controller.texts = it }
    }

    // Systémový „zpět“ během nástroje, náčrtu, měření či výběru ruší ten stav a neukončí obrazovku.
    BackHandler(
        enabled = controller.placing ||
            controller.draft != null ||
            controller.measure != null ||
            controller.selectedId != null,
    ) {
        // The branches are checked in order, so one back press clears only one layer: an active
        // tool or draft first, then a measurement, and only then the selection.
        when {
            controller.placing || controller.draft != null -> controller.cancelTool()
            controller.measure != null -> controller.measure = null
            else -> controller.select(null)
        }
    }

    // Both callbacks pass the same request back; a null text means the dialog was dismissed
    // without saving.
    controller.textRequest?.let { request ->
        TextNoteDialog(
            initial = request.initial,
            onDismiss = { controller.finishText(request, null) },
            onSave = { controller.finishText(request, it) },
        )
    }

    val settingsId = controller.settingsId
    val settingsDrawing = controller.drawing(settingsId)
    if (settingsId != null) {
        if (settingsDrawing != null) {
            // Dismissing the sheet clears settingsId, so the sheet is no longer composed on the
            // next recomposition.
            DrawingSettingsSheet(
                controller = controller,
                drawing = settingsDrawing,
                onDismiss = { controller.settingsId = null },
            )
        } else {
            // Kresba už neexistuje — panel se zavře.
            LaunchedEffect(settingsId) { controller.settingsId = null }
        }
    }

    controller.notice?.let { shown ->
        // Oznámení jako klíč efektu: nové restartuje časovač; schová se jen, pokud je stále stejné.
        LaunchedEffect(shown) {
            // If the notice becomes null in the meantime, this block leaves composition and the
            // effect's coroutine is cancelled along with the delay.
            delay(NOTICE_MS)
            if (controller.notice == shown) controller.notice = null
        }
        // The first padding is the outer margin from the screen edges, and the second padding sits
        // inside the background, so it gives the pill its inner spacing.
        Text(
            text = stringResource(R.string.chart_drawing_limit),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = TxSpace.s5, end = TxSpace.s5, bottom = 40.dp)
                .background(TxTheme.colors.surfaceInverse, RoundedCornerShape(TxRadius.m))
                .padding(horizontal = TxSpace.s5, vertical = TxSpace.s3),
            style = TxType.bodyM,
            color = TxTheme.colors.textInverse,
        )
    }

    // Kresbu s požadavkem na odhalení posune do výřezu a požadavek shodí.
    controller.revealId?.let { id ->
        LaunchedEffect(id) {
            // The drawing is looked up before revealId is cleared. reveal does not suspend, so it
            // finishes in this same run before recomposition can drop the effect.
            val drawing = controller.drawing(id)
            controller.revealId = null
            drawing?.let { reveal(state, model, it) }
        }
    }
}

/**
 * Posune výřez časově, pokud kotvy kresby leží mimo vnitřních 90 % šířky plochy,
 * a cenově přes [ChartState.revealPrice], pokud ceny kotev leží mimo automatický rozsah.
 */
private fun reveal(state: ChartState, base: ChartModel, drawing: Drawing) {
    val bars = base.bars
    val count = bars.size
    val spacing = state.spacingState.floatValue
    val plot = state.plotWidthPx
    // Returns early when there are no bars, or when spacing or plot width is not yet positive,
    // which also keeps the division by spacing below from dividing by zero.
    if (count == 0 || spacing <= 0f || plot <= 0f) return
    val clock = CandleClock(base.timeframe)

    // Vodorovná čára vede přes celou šířku, časově se tedy neposouvá.
    if (drawing.type != DrawingType.HORIZONTAL_LINE) {
        // These sentinels leave lo greater than hi when no anchor maps to a position, so the lo <=
        // hi check skips the time scroll.
        var lo = Double.MAX_VALUE
        var hi = -Double.MAX_VALUE
        for (anchor in drawing.anchors) {
            val position = TimeIndex.positionOf(bars, clock, anchor.time)
            // Anchors whose time yields NaN from TimeIndex are ignored instead of spoiling the min
            // and max.
            if (position.isNaN()) continue
            lo = min(lo, position)
            hi = max(hi, position)
        }
        if (lo <= hi) {
            val offset = state.offsetState.floatValue
            // Screen x of a bar position: the plot's right edge matches position count - offset,
            // and each bar further back moves left by spacing. Example: plot 1000, spacing 10,
            // count 500, offset 0, lo 450 gives left = 1000 - 50 * 10 = 500, which lies inside the
            // 50 to 950 band.
            val left = plot - (count - offset - lo.toFloat()) * spacing
            val right = plot - (count - offset - hi.toFloat()) * spacing
            if (left < plot * EDGE_SHARE || right > plot * (1f - EDGE_SHARE)) {
                // Výřez se vycentruje na střed kotev.
                val center = ((lo + hi) / 2.0).toFloat()
                // Solving plot - (count - offset - center) * spacing = plot / 2 for offset puts
                // the center in the middle. Example: count 500, center 300, plot 1000, spacing 10
                // gives target 500 - 300 - 50 = 150, before clamping.
                val target = count - center - plot / (2f * spacing)
                state.stopMotion()
                state.offsetState.floatValue = ViewportMath.clampOffset(
                    rightOffset = target,
                    barSpacingPx = spacing,
                    size = count,
                    paneWidth = plot,
                    limits = state.limits,
                )
            }
        }
    }

    // Svislá čára nemá cenu, cenově se tedy neposouvá.
    if (drawing.type == DrawingType.VERTICAL_LINE || drawing.anchors.isEmpty()) return
    // The anchors are known to be non-empty here because of the check above, so minOf and maxOf
    // cannot throw.
    val low = drawing.anchors.minOf { it.price }
    val high = drawing.anchors.maxOf { it.price }
    val autoLow = state.autoLow
    val autoHigh = state.autoHigh
    // A NaN autoLow means no automatic range is available yet, and in that case the price is not
    // adjusted.
    if (!autoLow.isNaN() && (low < autoLow || high > autoHigh)) {
        // When both the high and low ends fall outside the range, the high price is the one passed
        // to revealPrice.
        state.revealPrice(if (high > autoHigh) high else low)
    }
}

/**
 * Dialog pro zadání textové poznámky (nejvýše 200 znaků).
 */
@Composable
fun TextNoteDialog(
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes; initial seeds the text
    // only when the dialog first appears, so a later different initial does not reset it.
    var text by rememberSaveable { mutableStateOf(initial) }
    // Input is cut to 200 characters as it is typed, the counter shows the current length against
    // 200, and Save is enabled only for non-blank text. The text is passed to onSave exactly as
    // typed, without trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chart_drawing_text_title)) },
        text = {
            TxTextField(
                value = text,
                onValueChange = { text = it.take(200) },
                label = stringResource(R.string.chart_drawing_text_label),
                counter = stringResource(
                    R.string.chart_drawing_text_counter,
                    text.length,
                    200,
                ),
                singleLine = false,
                minLines = 2,
                maxLines = 6,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            )
        },
        confirmButton = {
            TxButton(
                text = stringResource(R.string.chart_drawing_save),
                onClick = { onSave(text) },
                variant = TxButtonVariant.TEXT,
                enabled = text.isNotBlank(),
            )
        },
        dismissButton = {
            TxButton(
                text = stringResource(R.string.chart_drawing_cancel_button),
                onClick = onDismiss,
                variant = TxButtonVariant.TEXT,
            )
        },
        containerColor = TxTheme.colors.surface2,
    )
}
