/*
 * Produces PayoutAccountRepository objects from a FundsApi provider and a Json provider. create
 * only captures the providers; nothing is resolved until get runs and delegates to newInstance.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.network.api.FundsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class PayoutAccountRepository_Factory implements Factory<PayoutAccountRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<Json> jsonProvider;

  private PayoutAccountRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public PayoutAccountRepository get() {
    // Each call resolves both providers again and newInstance always calls the constructor, so
    // every get returns a new repository.
    return newInstance(fundsApiProvider.get(), jsonProvider.get());
  }

  public static PayoutAccountRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    return new PayoutAccountRepository_Factory(fundsApiProvider, jsonProvider);
  }

  public static PayoutAccountRepository newInstance(FundsApi fundsApi, Json json) {
    return new PayoutAccountRepository(fundsApi, json);
  }
}
