/*
 * Extension that fetches LauncherEntryPoint from the application's Hilt component, callable on any
 * Context.
 */
@file:JvmName("LauncherEntryPointKt")

package com.brinolix.client.feature.widgets.di

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

internal fun Context.launcherEntryPoint(): LauncherEntryPoint =
    EntryPointAccessors.fromApplication(applicationContext, LauncherEntryPoint::class.java)
