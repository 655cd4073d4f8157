/*
 * Three constants with no fields or methods, in the order CLOSE, ADD_TAKE_PROFIT, ADD_STOP_LOSS.
 */
package com.brinolix.client.core.chart

/** Действие над объектом графика: закрыть, добавить тейк-профит или стоп-лосс. */
enum class ObjectAction {
    CLOSE,
    ADD_TAKE_PROFIT,
    ADD_STOP_LOSS,
}
