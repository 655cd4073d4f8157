/*
 * Provides InstallReferrerSource with an Android Context, a Preferences DataStore and a
 * CoroutineScope. create() captures the three providers. get() resolves all of them in constructor
 * order and delegates to newInstance, which invokes the constructor, so each request yields a
 * fresh object.
 */
package com.brinolix.client.feature.auth.data;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class InstallReferrerSource_Factory implements Factory<InstallReferrerSource> {
  private final Provider<Context> contextProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  /**
   * The scope is only forwarded; any work launched on it belongs to InstallReferrerSource.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private InstallReferrerSource_Factory(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public InstallReferrerSource get() {
    // Context comes first, then the DataStore, then the scope, matching the parameters of
    // newInstance.
    return newInstance(contextProvider.get(), dataStoreProvider.get(), scopeProvider.get());
  }

  public static InstallReferrerSource_Factory create(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<CoroutineScope> scopeProvider) {
    return new InstallReferrerSource_Factory(contextProvider, dataStoreProvider, scopeProvider);
  }

  public static InstallReferrerSource newInstance(Context context,
      DataStore<Preferences> dataStore, CoroutineScope scope) {
    return new InstallReferrerSource(context, dataStore, scope);
  }
}
