/*
 * Supplies the device-security Preferences DataStore to Dagger. get resolves the Context provider
 * on every call and passes the Context to the static provide method. That method delegates to
 * AuthModule's single INSTANCE. Nothing is cached here, so any sharing of the store depends on
 * AuthModule or the scope that uses this factory.
 */
package com.brinolix.client.feature.auth.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AuthModule_ProvideDeviceSecurityDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private AuthModule_ProvideDeviceSecurityDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideDeviceSecurityDataStore(contextProvider.get());
  }

  public static AuthModule_ProvideDeviceSecurityDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new AuthModule_ProvideDeviceSecurityDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideDeviceSecurityDataStore(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // DataStore.
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideDeviceSecurityDataStore(context));
  }
}
