/*
 * Requests a preview only for a non-null key; null does nothing.
 */
package com.brinolix.client.feature.trade.order

internal suspend fun NewOrderViewModel.handlePreviewKey(key: PreviewKey?) {
    if (key != null) preview(key)
}
