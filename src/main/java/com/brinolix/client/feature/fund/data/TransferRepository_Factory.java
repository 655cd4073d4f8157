/*
 * Creates TransferRepository objects, which unlike the other fund repositories here also need a
 * TradingAccountsApi. create captures three providers. get resolves FundsApi, TradingAccountsApi
 * and Json in that order and passes them to newInstance, which builds a new repository on every
 * call.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.network.api.FundsApi;
import com.brinolix.client.core.network.api.TradingAccountsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class TransferRepository_Factory implements Factory<TransferRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<TradingAccountsApi> accountsApiProvider;

  private final Provider<Json> jsonProvider;

  private TransferRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<TradingAccountsApi> accountsApiProvider, Provider<Json> jsonProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.accountsApiProvider = accountsApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public TransferRepository get() {
    // Each provider is queried exactly once per get, left to right, in the constructor's parameter
    // order.
    return newInstance(fundsApiProvider.get(), accountsApiProvider.get(), jsonProvider.get());
  }

  public static TransferRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<TradingAccountsApi> accountsApiProvider, Provider<Json> jsonProvider) {
    return new TransferRepository_Factory(fundsApiProvider, accountsApiProvider, jsonProvider);
  }

  public static TransferRepository newInstance(FundsApi fundsApi, TradingAccountsApi accountsApi,
      Json json) {
    return new TransferRepository(fundsApi, accountsApi, json);
  }
}
