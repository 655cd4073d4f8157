/*
 * Hilt entry point that gives widget code, which Hilt cannot inject directly, the
 * singleton-component store and refresher.
 */
package com.brinolix.client.feature.widgets.di

import com.brinolix.client.feature.widgets.data.LauncherRefresher
import com.brinolix.client.feature.widgets.data.LauncherStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Ponto de entrada Hilt usado pelos widgets: o store do snapshot e o refresher.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface LauncherEntryPoint {
    fun store(): LauncherStore
    fun refresher(): LauncherRefresher
}
