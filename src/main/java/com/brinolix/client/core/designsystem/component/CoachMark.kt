package com.brinolix.client.core.designsystem.component

/**
 * Подсказка тура: [targetId] — ключ цели в [CoachMarkRegistry] (может отсутствовать);
 * [title]/[body] — заголовок и текст подсказки.
 */
data class CoachMark(
    val targetId: String?,
    val title: String,
    val body: String,
)
