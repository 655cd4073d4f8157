/*
 * Builds, once per density and font scale, every Paint, DashPathEffect, Path and RectF the chart
 * renderers draw with, so drawing allocates none of them. Dp sizes are multiplied by density, and
 * text sizes also by fontScale, so both are fixed at construction. Paints are shared and mutable:
 * renderers set color, stroke width or path effect before each use, and path, path2 and rect are
 * scratch objects whose contents last only until the next draw overwrites them.
 */
package com.brinolix.client.core.chart.render

import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import com.brinolix.client.core.chartmath.drawing.LineDash

/**
 * Drawing object cache: every Paint, Path and Rect used while drawing is built once and
 * reused.
 */
class ChartPaints(val density: Float, val fontScale: Float) {

  private fun dp(v: Float) = v * density
  /**
   * Text sizes follow the font scale as well as density: at density 2 and fontScale 1.3, 11sp
   * becomes 28.6 px.
   */
  private fun sp(v: Float) = v * density * fontScale

  private val medium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
  /**
   * The weight-600 overload of Typeface.create exists from API 28; older devices get a bold
   * rendering of the medium face instead.
   */
  private val semiBold = if (Build.VERSION.SDK_INT >= 28)
    Typeface.create(Typeface.SANS_SERIF, SEMI_BOLD, false)
  else Typeface.create(medium, Typeface.BOLD)

  val body = Paint().apply { style = Paint.Style.FILL }
  val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  /**
   * Never thinner than one pixel: at density 0.75, dp(1) is 0.75 but the stroke stays 1.
   */
  val hairline = Paint().apply { style = Paint.Style.STROKE; strokeWidth = maxOf(1f, dp(1f)) }
  val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1f }
  val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeJoin = Paint.Join.ROUND
    strokeCap = Paint.Cap.ROUND
  }
  val dashed = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
  val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = dp(1f) }
  val gradient = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

  val number = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    typeface = medium; textSize = sp(11f); fontFeatureSettings = TABULAR
  }
  val numberStrong = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    typeface = semiBold; textSize = sp(11f); fontFeatureSettings = TABULAR
  }
  val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    typeface = semiBold; textSize = sp(11f); fontFeatureSettings = TABULAR
  }
  /**
   * Adding this to a vertical center gives the baseline that centers the glyphs on it: with ascent
   * -10 and descent 3 the offset is 3.5.
   */
  val numberCenterOffset: Float = -(number.fontMetrics.ascent + number.fontMetrics.descent) / 2f
  val labelCenterOffset: Float = -(label.fontMetrics.ascent + label.fontMetrics.descent) / 2f
  val numberHeight: Float = number.fontMetrics.descent - number.fontMetrics.ascent

  // (px on, px off), built once
  val gridDots = DashPathEffect(floatArrayOf(maxOf(1f, dp(1f)), dp(3f)), 0f)
  val bidAskDash = DashPathEffect(floatArrayOf(dp(4f), dp(3f)), 0f)
  val crosshairDash = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), 0f)
  val sessionDash = DashPathEffect(floatArrayOf(dp(2f), dp(4f)), 0f)
  val positionDash = DashPathEffect(floatArrayOf(dp(6f), dp(4f)), 0f)
  val levelDash = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), 0f)
  val alertDots = DashPathEffect(floatArrayOf(dp(2f), dp(3f)), 0f)
  // Plot line dash variants, built once — SOLID draws with no path effect
  private val plotDashed = DashPathEffect(floatArrayOf(dp(6f), dp(4f)), 0f)
  private val plotDotted = DashPathEffect(floatArrayOf(dp(1.5f), dp(3f)), 0f)

  /**
   * SOLID maps to null so the caller can assign the result straight to pathEffect and clear any
   * earlier dash.
   */
  fun effectOf(dash: LineDash): DashPathEffect? =
    when (dash) {
      LineDash.SOLID -> null
      LineDash.DASHED -> plotDashed
      LineDash.DOTTED -> plotDotted
    }

  // Shared path and rect scratch objects.
  val path = Path()
  val path2 = Path()
  val rect = RectF()

  private companion object {
    const val TABULAR = "tnum, lnum"
    const val SEMI_BOLD = 600
  }
}
