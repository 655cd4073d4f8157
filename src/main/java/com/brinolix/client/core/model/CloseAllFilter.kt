/*
 * Serializable three-value enum, which kotlinx.serialization encodes by constant name unless told
 * otherwise.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class CloseAllFilter { ALL, PROFITABLE, LOSING }
