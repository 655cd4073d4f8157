/*
 * Sets the pro chart bar height and builds two monochrome 24x24 vector icons, a crosshair and a
 * trade panel switch, from hand-written path commands. Each icon is a lazy property, so its
 * ImageVector is built on first access and the same instance is returned afterwards.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

val ProChartBarHeight = 48.dp
private val LOT_WIDTH = 132.dp
private val STEP_WIDTH = 36.dp

// Glifo de crosshair construido a mano: cuatro trazos redondeados en cruz
// con un punto central lleno.
val CrosshairIcon: ImageVector by lazy {
    // The 24f viewport matches the 24.dp size, so one path unit is one dp.
    ImageVector.Builder("TxCrosshair", 24.dp, 24.dp, 24f, 24f).apply {
        // Líneas horizontal/vertical del crosshair, con gap al centro.
        addPath(
            pathData = PathBuilder().apply {
                // Each arm spans 6 units, from 3 to 9 or from 15 to 21, so the gap runs from 9 to
                // 15; the round caps of the 2-unit stroke add 1 unit per end, which leaves a
                // visible gap from 10 to 14.
                moveTo(12f, 3f); lineTo(12f, 9f)
                moveTo(12f, 15f); lineTo(12f, 21f)
                moveTo(3f, 12f); lineTo(9f, 12f)
                moveTo(15f, 12f); lineTo(21f, 12f)
            }.nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
        )
        // Punto central lleno.
        addPath(
            pathData = PathBuilder().apply {
                // A single arc cannot close a circle because its start and end would coincide, so
                // the dot is two radius-1.2 arcs between x = 10.8 and x = 13.2 (12 ± 1.2).
                moveTo(13.2f, 12f)
                arcTo(1.2f, 1.2f, 0f, isMoreThanHalf = true, isPositiveArc = true, 10.8f, 12f)
                arcTo(1.2f, 1.2f, 0f, isMoreThanHalf = true, isPositiveArc = true, 13.2f, 12f)
                close()
            }.nodes,
            fill = SolidColor(Color.Black),
        )
    }.build()
}

// Glifo monócromo del interruptor del panel de operaciones: contorno con
// extremos redondeados, divisor central y mitad izquierda rellena suave.
val TradePanelIcon: ImageVector by lazy {
    ImageVector.Builder("TxTradePanel", 24.dp, 24.dp, 24f, 24f).apply {
        // Mitad izquierda SUAVEMENTE rellena: comparte el recorrido del contorno
        // (semicírculo izq. + línea central) para que case su forma exacta.
        addPath(
            pathData = PathBuilder().apply {
                moveTo(12f, 7f); lineTo(7f, 7f)
                // The chord from (7,7) to (7,17) is 10 units long, exactly the diameter, so this
                // is the left semicircle, reaching x = 2.
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 7f, 17f)
                lineTo(12f, 17f)
                close()
            }.nodes,
            fill = SolidColor(Color.Black),
            fillAlpha = 0.4f,
        )
        // Contorno de panel con extremos redondeados y UN solo divisor vertical
        // centrado que cruza de borde a borde.
        addPath(
            pathData = PathBuilder().apply {
                moveTo(7f, 7f); lineTo(17f, 7f)
                // The right cap reaches x = 22; with half the 2-unit stroke outside the path, the
                // outline spans x = 1 to 23 and stays inside the viewport.
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 17f, 17f)
                lineTo(7f, 17f)
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 7f, 7f)
                close()
                // The divider is a separate open subpath after close(), so its round caps meet the
                // outline edges.
                moveTo(12f, 7f); lineTo(12f, 17f)
            }.nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
        )
    }.build()
}
