/*
 * Builds a MarketMoversRepository from a MarketApi, an InstrumentRepository and a Json instance.
 * create stores the three providers once. Every get then asks each provider for a value and passes
 * them to newInstance in that fixed order, which must match the repository constructor's parameter
 * order. Nothing here caches a repository; reuse depends only on how the graph scopes this
 * binding.
 */
package com.brinolix.client.feature.discover.data;

import com.brinolix.client.core.data.repository.InstrumentRepository;
import com.brinolix.client.core.network.api.MarketApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class MarketMoversRepository_Factory implements Factory<MarketMoversRepository> {
  private final Provider<MarketApi> marketApiProvider;

  private final Provider<InstrumentRepository> instrumentRepositoryProvider;

  private final Provider<Json> jsonProvider;

  private MarketMoversRepository_Factory(Provider<MarketApi> marketApiProvider,
      Provider<InstrumentRepository> instrumentRepositoryProvider, Provider<Json> jsonProvider) {
    this.marketApiProvider = marketApiProvider;
    this.instrumentRepositoryProvider = instrumentRepositoryProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public MarketMoversRepository get() {
    // All three providers are queried on every call. If the InstrumentRepository binding is
    // unscoped, each new movers repository would get its own instance.
    return newInstance(marketApiProvider.get(), instrumentRepositoryProvider.get(), jsonProvider.get());
  }

  public static MarketMoversRepository_Factory create(Provider<MarketApi> marketApiProvider,
      Provider<InstrumentRepository> instrumentRepositoryProvider, Provider<Json> jsonProvider) {
    return new MarketMoversRepository_Factory(marketApiProvider, instrumentRepositoryProvider, jsonProvider);
  }

  public static MarketMoversRepository newInstance(MarketApi marketApi,
      InstrumentRepository instrumentRepository, Json json) {
    return new MarketMoversRepository(marketApi, instrumentRepository, json);
  }
}
