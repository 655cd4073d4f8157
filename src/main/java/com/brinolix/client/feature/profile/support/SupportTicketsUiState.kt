/*
 * Holds the state of the paged support ticket list screen. Paging and live chat flags are derived
 * from the stored fields on every read.
 */
package com.brinolix.client.feature.profile.support

import com.brinolix.client.core.model.AppConfigDto
import com.brinolix.client.core.model.FeatureFlag
import com.brinolix.client.core.model.SupportTicketDto
import com.brinolix.client.feature.profile.ui.UiText

data class SupportTicketsUiState(
    val tickets: List<SupportTicketDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: UiText? = null,
    val config: AppConfigDto? = null,
    val chatUnread: Int = 0,
) {
    /**
     * Loading more is allowed only while fewer tickets are held than total and no load is running.
     * With 20 of 45 loaded and both flags false, it is true. With the default total of 0, it is
     * always false.
     */
    val canLoadMore: Boolean get() = tickets.size < total && !loading && !loadingMore
    /**
     * False when config, its feature map or the LIVE_CHAT entry is null.
     */
    val liveChatAvailable: Boolean get() = config?.features?.get(FeatureFlag.LIVE_CHAT) == true
}
