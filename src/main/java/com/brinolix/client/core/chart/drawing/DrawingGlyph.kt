/*
 * Provides a catalog of stroked tool icons defined as SVG path data in a 24-unit box. From the
 * same string, each entry lazily builds a Compose ImageVector for the toolbar and an
 * android.graphics.Path for canvas drawing. draw stamps the native path centred at a point and
 * scaled to a pixel size, borrowing the caller's Paint and restoring it afterwards. The lazies use
 * no locking, so first access is expected on a single thread.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Vector chart-tool icons. Each entry holds its stroked geometry exactly as an SVG `path data`
 * string (24dp viewbox, 1.6-weight round stroke). The same string feeds both the Compose
 * `ImageVector` (toolbar) and the android.graphics [android.graphics.Path] (canvas), so the two
 * renderers can never disagree on a glyph's shape.
 */
enum class DrawingGlyph(val pathData: String) {
    TREND_LINE("M6.4 17.6L17.6 6.4M3 19a2 2 0 1 0 4 0a2 2 0 1 0 -4 0M17 5a2 2 0 1 0 4 0a2 2 0 1 0 -4 0"),
    RAY("M6.4 17.6L10.6 13.4M13.4 10.6L21 3M3 19a2 2 0 1 0 4 0a2 2 0 1 0 -4 0M10 12a2 2 0 1 0 4 0a2 2 0 1 0 -4 0"),
    EXTENDED_LINE("M2 22L6.6 17.4M9.4 14.6L14.6 9.4M17.4 6.6L22 2M6 16a2 2 0 1 0 4 0a2 2 0 1 0 -4 0M14 8a2 2 0 1 0 4 0a2 2 0 1 0 -4 0"),
    HORIZONTAL_LINE("M2 12H10M14 12H22M10 12a2 2 0 1 0 4 0a2 2 0 1 0 -4 0"),
    VERTICAL_LINE("M12 2V10M12 14V22M10 12a2 2 0 1 0 4 0a2 2 0 1 0 -4 0"),
    RECTANGLE("M4 6H20V18H4Z"),
    PARALLEL_CHANNEL("M3 14L14 3M10 21L21 10M6.5 17.5L8.5 15.5M10.5 13.5L12.5 11.5M14.5 9.5L16.5 7.5"),
    FIB_RETRACEMENT("M3 4H21M3 10H21M3 14H21M3 20H21M6 18L18 6"),
    FIB_EXTENSION("M3 19L7.5 9L11 15M14 5H21M14 10H21M14 15H21M14 20H21"),
    TEXT_NOTE("M5 6V4H19V6M12 4V20M9 20H15"),
    MEASURE("M3 16.5L16.5 3L21 7.5L7.5 21ZM6 13.5L7.5 15M9 10.5L11 12.5M12 7.5L13.5 9"),
    MAGNET("M6 4V12a6 6 0 0 0 12 0V4M10 4V12a2 2 0 0 0 4 0V4M6 4H10M14 4H18M6 8H10M14 8H18"),
    LOCK("M7.5 11V8a4.5 4.5 0 0 1 9 0V11M5 11H19V21H5Z"),
    UNLOCK("M7.5 11V8a4.5 4.5 0 0 1 8.7 -1.6M5 11H19V21H5Z"),
    SETTINGS("M4 7H13M17 7H20M15 5V9M4 17H7M11 17H20M9 15V19"),
    DELETE("M4 7H20M10 4H14M6 7L7 20H17L18 7M10 11V16M14 11V16"),
    CLOSE("M7 7L17 17M17 7L7 17"),
    CROSSHAIR("M12 3V9M12 15V21M3 12H9M15 12H21M10.5 12a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0 -3 0"),
    DELETE_ALL("M4 7H20M10 4H14M6 7L7 20H17L18 7M9.5 11L14.5 16M14.5 11L9.5 16"),
    ;

    /** Compose icon: the toolbar's reference to the catalog. */
    val imageVector: ImageVector by lazy(LazyThreadSafetyMode.NONE) {
        // Width, height and viewport are all SIZE, so one path unit equals one dp at the icon's
        // natural size.
        ImageVector.Builder("chart_${name}", SIZE.dp, SIZE.dp, SIZE, SIZE)
            .addPath(
                pathData = addPathNodes(pathData),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = STROKE,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            ).build()
    }

    /** Native path of the same geometry, for stamping the glyph onto a [Canvas]: the very
     *  `path data` the toolbar icon is built from (single source of truth). */
    val androidPath: android.graphics.Path by lazy(LazyThreadSafetyMode.NONE) {
        // Only an AndroidPath exposes the native path. Any other Compose Path implementation makes
        // the first access to this property throw.
        PathParser().parsePathString(pathData).toPath().let {
            if (it is AndroidPath) it.internalPath
            else throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
    }

    /**
     * Translates to the glyph's top-left corner, then scales 24 units to sizePx. For example,
     * sizePx 40 gives scale ≈ 1.667, and the 1.6-unit stroke draws about 2.67px wide.
     */
    fun draw(canvas: Canvas, cx: Float, cy: Float, sizePx: Float, paint: Paint) {
        val scale = sizePx / SIZE
        val save = canvas.save()
        canvas.translate(cx - sizePx / 2f, cy - sizePx / 2f)
        canvas.scale(scale, scale)
        // The caller's paint is shared, so its style, width, cap, join and effect are saved here
        // and restored after drawing.
        val style = paint.style
        val width = paint.strokeWidth
        val cap = paint.strokeCap
        val join = paint.strokeJoin
        val effect = paint.pathEffect
        paint.style = Paint.Style.STROKE
        // STROKE is in viewbox units; the canvas scale turns it into pixels, so stroke weight
        // grows in step with glyph size.
        paint.strokeWidth = STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.pathEffect = null
        canvas.drawPath(androidPath, paint)
        paint.style = style
        paint.strokeWidth = width
        paint.strokeCap = cap
        paint.strokeJoin = join
        paint.pathEffect = effect
        // Undoes the translate and scale, leaving the canvas as the caller had it.
        canvas.restoreToCount(save)
    }

    companion object {
        const val SIZE = 24f
        const val STROKE = 1.6f
    }
}
