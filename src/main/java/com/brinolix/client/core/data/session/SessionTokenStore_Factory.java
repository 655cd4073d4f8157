/*
 * Builds a SessionTokenStore from a preferences DataStore, a TokenCipher and a Json instance.
 * create() stores three providers. Each get() asks every provider for a value and passes the
 * values to newInstance(), which calls the constructor, so each call yields a new store.
 */
package com.brinolix.client.core.data.session;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class SessionTokenStore_Factory implements Factory<SessionTokenStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<TokenCipher> cipherProvider;

  private final Provider<Json> jsonProvider;

  private SessionTokenStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<TokenCipher> cipherProvider, Provider<Json> jsonProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.cipherProvider = cipherProvider;
    this.jsonProvider = jsonProvider;
  }

  /**
   * Providers are queried in constructor order: data store, then cipher, then json. Any sharing of
   * those values is decided by the providers, not by this factory.
   */
  @Override
  public SessionTokenStore get() {
    return newInstance(dataStoreProvider.get(), cipherProvider.get(), jsonProvider.get());
  }

  public static SessionTokenStore_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<TokenCipher> cipherProvider,
      Provider<Json> jsonProvider) {
    return new SessionTokenStore_Factory(dataStoreProvider, cipherProvider, jsonProvider);
  }

  public static SessionTokenStore newInstance(DataStore<Preferences> dataStore,
      TokenCipher cipher, Json json) {
    return new SessionTokenStore(dataStore, cipher, json);
  }
}
