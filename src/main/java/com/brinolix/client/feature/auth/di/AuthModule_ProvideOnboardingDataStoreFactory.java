/*
 * Supplies the onboarding Preferences DataStore to Dagger. get resolves the Context provider on
 * each call and passes it to provideOnboardingDataStore, which delegates to AuthModule.INSTANCE.
 * Nothing is cached here, so whether callers share one store depends on AuthModule or the
 * enclosing scope.
 */
package com.brinolix.client.feature.auth.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AuthModule_ProvideOnboardingDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private AuthModule_ProvideOnboardingDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideOnboardingDataStore(contextProvider.get());
  }

  public static AuthModule_ProvideOnboardingDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new AuthModule_ProvideOnboardingDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideOnboardingDataStore(Context context) {
    // A null return from the module throws at this point rather than reaching a consumer.
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideOnboardingDataStore(context));
  }
}
