/*
 * Names the two directions of a two-factor change: on or off.
 */
package com.brinolix.client.feature.profile.security

enum class TwoFactorAction { ENABLE, DISABLE }
