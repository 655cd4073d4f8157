package com.brinolix.client.core.chartmath.indicators

/**
 * Настройки экземпляра индикатора.
 * - [id] — id экземпляра.
 * - [type] — id типа индикатора.
 * - [params] — значения параметров.
 * - [style] — стиль отображения.
 * - [visible] — виден ли индикатор.
 * - [paneId] — панель, может быть `null`.
 */
data class IndicatorConfig(
    val id: String,
    val type: String,
    val params: Map<String, ParamValue>,
    val style: IndicatorStyle,
    val visible: Boolean = true,
    val paneId: String? = null,
)
