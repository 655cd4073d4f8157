/*
 * Supplies Retrofit to Dagger by taking a NetworkConfig, a Json and an OkHttpClient from three
 * providers and passing them to NetworkModule.INSTANCE.provideRetrofit. create only stores the
 * providers. Each get() then reads all three and delegates to the static provideRetrofit, which
 * callers holding the three objects can also use directly.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.NetworkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<NetworkConfig> configProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideRetrofitFactory(Provider<NetworkConfig> configProvider,
      Provider<Json> jsonProvider, Provider<OkHttpClient> clientProvider) {
    this.configProvider = configProvider;
    this.jsonProvider = jsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // Nothing is cached, so every call pulls fresh values from the providers and runs the module
    // method again.
    return provideRetrofit(configProvider.get(), jsonProvider.get(), clientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(
      Provider<NetworkConfig> configProvider, Provider<Json> jsonProvider,
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(configProvider, jsonProvider, clientProvider);
  }

  public static Retrofit provideRetrofit(NetworkConfig config, Json json, OkHttpClient client) {
    // A null from the module method throws a NullPointerException here, so it never reaches an
    // injection site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(config, json, client));
  }
}
