/*
 * Supplies the RefreshApi from a NetworkConfig, a Json instance and an OkHttpClient, rather than
 * from a Retrofit as the other service factories in this package do. create() records the three
 * providers, and get() resolves them and passes them to NetworkModule.provideRefreshApi.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.NetworkConfig;
import com.brinolix.client.core.network.api.RefreshApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideRefreshApiFactory implements Factory<RefreshApi> {
  private final Provider<NetworkConfig> configProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Which OkHttpClient arrives here depends on how this provider is bound; the factory only
   * forwards it.
   */
  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideRefreshApiFactory(Provider<NetworkConfig> configProvider,
      Provider<Json> jsonProvider, Provider<OkHttpClient> clientProvider) {
    this.configProvider = configProvider;
    this.jsonProvider = jsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public RefreshApi get() {
    return provideRefreshApi(configProvider.get(), jsonProvider.get(), clientProvider.get());
  }

  public static NetworkModule_ProvideRefreshApiFactory create(Provider<NetworkConfig> configProvider,
      Provider<Json> jsonProvider, Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideRefreshApiFactory(configProvider, jsonProvider, clientProvider);
  }

  /**
   * The module's result is null-checked, and a null throws a NullPointerException.
   */
  public static RefreshApi provideRefreshApi(NetworkConfig config, Json json,
      OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshApi(config, json, client));
  }
}
