/*
 * Builds OnboardingStore objects from a Preferences DataStore for the dependency graph. create()
 * captures the provider, and it is read only inside get(), which forwards the value to newInstance
 * and so to the constructor.
 */
package com.brinolix.client.feature.auth.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardingStore_Factory implements Factory<OnboardingStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private OnboardingStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OnboardingStore get() {
    return newInstance(dataStoreProvider.get());
  }

  public static OnboardingStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new OnboardingStore_Factory(dataStoreProvider);
  }

  public static OnboardingStore newInstance(DataStore<Preferences> dataStore) {
    // Can be called directly with an existing DataStore, which bypasses the provider.
    return new OnboardingStore(dataStore);
  }
}
