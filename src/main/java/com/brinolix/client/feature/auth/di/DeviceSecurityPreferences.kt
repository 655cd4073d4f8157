package com.brinolix.client.feature.auth.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the device-security preferences store. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DeviceSecurityPreferences
