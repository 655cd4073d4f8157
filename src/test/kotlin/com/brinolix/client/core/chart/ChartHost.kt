/*
 * What the chart tests share: the real TxChart shown on a bare activity (Robolectric, native
 * graphics, animations off) with a known H1 series of 300 bars, a frame drawn on demand so the
 * gestures have the geometry the renderer lays out, and the chart's node to touch.
 */
package com.brinolix.client.core.chart

import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chartmath.series.Bar
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.Timeframe
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ChartHost {

    val compose = createAndroidComposeRule<ComponentActivity>()

    /** The bare host activity is registered with the package manager before the rule starts it. */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    /** 300 hourly bars waving between 100 and 120; even bars rise, odd bars fall. */
    val bars = BarSeries(CandleClock(Timeframe.H1)).apply {
        replaceAll((0 until 300).map { i ->
            val mid = 100.0 + i % 20
            Bar(T0 + i * HOUR, mid, mid + 1.5, mid - 1.5, mid + if (i % 2 == 0) 1 else -1, 100.0)
        })
    }

    val live = ChartLive()
    lateinit var state: ChartState
    lateinit var theme: ChartTheme

    fun model(style: ChartType = ChartType.CANDLES, display: DisplayOptions = DisplayOptions()) = ChartModel(
        SYMBOL, Timeframe.H1, bars, 2, 0.01, style, null,
        listOf(PaneModel(ChartPanes.MAIN, 1f, emptyList(), null, emptyList())), VolumeMode.OFF, 20, 0.2f,
        HistoryState(loadingOlder = false, reachedStart = true), display, loading = false,
    )

    /** Shows the chart (400 × 300 dp) with the model [content] gives, [drawings] and [callbacks], and draws a frame. */
    fun show(
        content: () -> ChartModel = { model() },
        drawings: DrawingController? = null,
        callbacks: ChartCallbacks = ChartCallbacks.None,
    ) {
        // Animations off, as the device setting does: the price range snaps instead of easing
        // over frames that only this test draws.
        Settings.Global.putFloat(compose.activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        compose.setContent {
            TxTheme {
                state = rememberChartState(SYMBOL)
                theme = rememberChartTheme()
                TxChart(content(), live, state, Modifier.size(400.dp, 300.dp), drawings = drawings, callbacks = callbacks)
            }
        }
        draw()
    }

    /** Draws the window once, as a frame would, and returns the picture. */
    fun draw(): Bitmap {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Lets [millis] pass, so the chart's double-tap wait after a tap runs out. */
    fun passTime(millis: Long = 400) {
        compose.mainClock.advanceTimeBy(millis)
        compose.waitForIdle()
    }

    /** The chart's plot, found by its spoken description. */
    val chart: SemanticsNodeInteraction
        get() = compose.onNodeWithContentDescription(SYMBOL, substring = true)

    companion object {
        const val SYMBOL = "TEST"
        const val HOUR = 3_600_000L
        const val T0 = 1_700_000_000_000L / HOUR * HOUR
    }
}
