/*
 * Lists the three tabs a quote list can show.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Entries serialize by name, so renaming one changes stored values.
 */
@Serializable
enum class QuoteListTab { FAVORITES, POPULAR, OPEN_MARKETS }
