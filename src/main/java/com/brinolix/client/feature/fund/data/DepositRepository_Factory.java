/*
 * Builds a DepositRepository for the Dagger graph. create wraps the FundsApi and Json providers,
 * and each get call pulls a value from both, in that order. It then hands them to newInstance,
 * which calls the constructor directly.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.network.api.FundsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class DepositRepository_Factory implements Factory<DepositRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<Json> jsonProvider;

  private DepositRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DepositRepository get() {
    // Whether the same FundsApi or Json comes back each time depends on how those providers are
    // bound, not on this class.
    return newInstance(fundsApiProvider.get(), jsonProvider.get());
  }

  public static DepositRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    return new DepositRepository_Factory(fundsApiProvider, jsonProvider);
  }

  public static DepositRepository newInstance(FundsApi fundsApi, Json json) {
    return new DepositRepository(fundsApi, json);
  }
}
