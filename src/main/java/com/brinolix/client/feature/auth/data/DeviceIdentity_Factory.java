/*
 * Creates DeviceIdentity objects backed by a Preferences DataStore. create() stores the single
 * provider, and get() resolves it at call time and hands it to newInstance, which calls the
 * constructor.
 */
package com.brinolix.client.feature.auth.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceIdentity_Factory implements Factory<DeviceIdentity> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private DeviceIdentity_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public DeviceIdentity get() {
    // A new DeviceIdentity is built on every call, and the factory keeps none.
    return newInstance(dataStoreProvider.get());
  }

  public static DeviceIdentity_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new DeviceIdentity_Factory(dataStoreProvider);
  }

  public static DeviceIdentity newInstance(DataStore<Preferences> dataStore) {
    return new DeviceIdentity(dataStore);
  }
}
