package com.brinolix.client.core.data.di

import javax.inject.Qualifier

/** Пользовательские настройки приложения. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AppPreferences
