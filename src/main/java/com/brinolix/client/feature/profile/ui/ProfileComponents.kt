package com.brinolix.client.feature.profile.ui

import androidx.compose.runtime.Composable

/** Empty composable content slot. */
internal val profileComponentsLambda: @Composable () -> Unit = {}
