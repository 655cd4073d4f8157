package com.brinolix.client.core.data.di

import javax.inject.Qualifier

/** Сессионные данные. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class SessionPreferences
