/*
 * Wraps a Preferences DataStore into a PasscodeStore: create() captures the DataStore provider,
 * and every get() pulls the DataStore from it and hands it to newInstance, which calls the
 * PasscodeStore constructor.
 */
package com.brinolix.client.feature.auth.lock;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PasscodeStore_Factory implements Factory<PasscodeStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private PasscodeStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public PasscodeStore get() {
    return newInstance(dataStoreProvider.get());
  }

  public static PasscodeStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PasscodeStore_Factory(dataStoreProvider);
  }

  // Builds a PasscodeStore straight from a DataStore the caller already holds, bypassing the
  // provider.
  public static PasscodeStore newInstance(DataStore<Preferences> dataStore) {
    return new PasscodeStore(dataStore);
  }
}
