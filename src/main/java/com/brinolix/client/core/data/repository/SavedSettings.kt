/*
 * Holds client settings as a pair, where the earlier value may be null.
 */
package com.brinolix.client.core.data.repository

import com.brinolix.client.core.model.ClientSettingsDto

data class SavedSettings(
    val before: ClientSettingsDto?,
    val after: ClientSettingsDto,
)
