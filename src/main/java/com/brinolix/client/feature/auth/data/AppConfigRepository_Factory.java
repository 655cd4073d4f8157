/*
 * Builds AppConfigRepository instances for the dependency graph from a MetaApi provider and a Json
 * provider. create() wraps the two providers, and each get() takes one value from each and passes
 * them to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.auth.data;

import com.brinolix.client.core.network.api.MetaApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class AppConfigRepository_Factory implements Factory<AppConfigRepository> {
  private final Provider<MetaApi> metaApiProvider;

  private final Provider<Json> jsonProvider;

  private AppConfigRepository_Factory(Provider<MetaApi> metaApiProvider,
      Provider<Json> jsonProvider) {
    this.metaApiProvider = metaApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AppConfigRepository get() {
    // Providers are read only here, so nothing is resolved until an instance is requested.
    return newInstance(metaApiProvider.get(), jsonProvider.get());
  }

  public static AppConfigRepository_Factory create(Provider<MetaApi> metaApiProvider,
      Provider<Json> jsonProvider) {
    return new AppConfigRepository_Factory(metaApiProvider, jsonProvider);
  }

  public static AppConfigRepository newInstance(MetaApi metaApi, Json json) {
    return new AppConfigRepository(metaApi, json);
  }
}
