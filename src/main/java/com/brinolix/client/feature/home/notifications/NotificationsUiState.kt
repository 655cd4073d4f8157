/*
 * Holds the notifications screen's paged list, load flags, error, filter and unread count.
 */
package com.brinolix.client.feature.home.notifications

import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.feature.home.ui.UiText

data class NotificationsUiState(
    val unreadOnly: Boolean = false,
    val items: List<NotificationDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val refreshing: Boolean = false,
    val error: UiText? = null,
    val unreadCount: Int = 0,
) {
    /**
     * More can load only while fewer than total items are held and no load is running, e.g. 20 of
     * 45 while idle.
     */
    val canLoadMore: Boolean get() = items.size < total && !loading && !loadingMore
}
