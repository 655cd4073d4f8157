package com.brinolix.client.core.chart.overlay

import com.brinolix.client.core.chart.ObjectAction

/**
 * Горизонтальная линия на цене.
 *
 * [closeButton] — показывать ли кнопку закрытия линии.
 * [handles] — действия, доступные для линии.
 *
 * [emphasis] — выделение линии. [ghostPrice] — цена призрачного зеркала линии.
 * [busy]/[confirm] — состояние ожидания и confirm‑чип для этой линии.
 *
 * [showTag] = false — тег не рисуется.
 */
data class PriceLineOverlay(
    override val id: String,
    val price: Double,
    val tone: LineTone,
    val tag: LineTag,
    val axisPriority: Int,
    val draggable: Boolean = false,
    val spawn: DragSpawn? = null,
    val closeButton: Boolean = false,
    val handles: Set<ObjectAction> = emptySet(),
    val emphasis: Boolean = false,
    val ghostPrice: Double? = null,
    val busy: Boolean = false,
    val confirm: ConfirmChipModel? = null,
    val showTag: Boolean = true,
) : ChartOverlay
