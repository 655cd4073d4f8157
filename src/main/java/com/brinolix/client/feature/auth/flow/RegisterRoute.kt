/*
 * Serializable singleton without fields, so every reference points to the same single instance.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data object RegisterRoute
