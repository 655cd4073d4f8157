/*
 * Supplies an okhttp3 Dns resolver that NetworkModule builds from a Json instance. create() keeps
 * the Json provider, and get() resolves it each time.
 */
package com.brinolix.client.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.Dns;

public final class NetworkModule_ProvideDnsFactory implements Factory<Dns> {
  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvideDnsFactory(Provider<Json> jsonProvider) {
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Dns get() {
    return provideDns(jsonProvider.get());
  }

  public static NetworkModule_ProvideDnsFactory create(Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideDnsFactory(jsonProvider);
  }

  /**
   * Throws a NullPointerException if the module yields no resolver, rather than returning null.
   */
  public static Dns provideDns(Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDns(json));
  }
}
