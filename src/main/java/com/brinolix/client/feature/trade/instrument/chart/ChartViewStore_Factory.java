/*
 * Builds ChartViewStore objects by reading a preferences DataStore from its provider and passing
 * it to the constructor; newInstance serves callers that already hold a DataStore.
 */
package com.brinolix.client.feature.trade.instrument.chart;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChartViewStore_Factory implements Factory<ChartViewStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private ChartViewStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ChartViewStore get() {
    // Keeps no cached result, so every call makes a new ChartViewStore; whether the DataStore is
    // shared depends on its provider.
    return newInstance(dataStoreProvider.get());
  }

  public static ChartViewStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ChartViewStore_Factory(dataStoreProvider);
  }

  public static ChartViewStore newInstance(DataStore<Preferences> dataStore) {
    return new ChartViewStore(dataStore);
  }
}
