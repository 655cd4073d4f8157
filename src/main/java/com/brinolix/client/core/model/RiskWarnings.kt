package com.brinolix.client.core.model

/**
 * 🚩 Общие пороги для предупреждений о рисках.
 */
object RiskWarnings {
    /** Предупреждение о низком уровне маржи (%). */
    const val MARGIN_LEVEL_WARNING = 200

    /** Предупреждение о высоком использовании свободной маржи (%). */
    const val FREE_MARGIN_USAGE_WARNING = 50

    /** Дефолтный уровень margin-call (%). */
    const val DEFAULT_MARGIN_CALL_LEVEL = 100
    
    /** Запас в пунктах сверх уровня margin-call. */
    const val MARGIN_CALL_BUFFER_POINTS = 50

    /** Пресеты процента риска на сделку для быстрой подстановки. */
    val RISK_PERCENT_PRESETS: List<String> = listOf("0.1", "0.2", "0.3", "0.4", "0.5", "1", "2")

    /** Максимально допустимый процент риска на сделку. */
    const val MAX_RISK_PERCENT = 100
}
