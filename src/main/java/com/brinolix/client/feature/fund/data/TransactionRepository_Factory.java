/*
 * Wires TransactionRepository to its dependencies, a FundsApi and a Json held as providers. They
 * are read on each get and passed to newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.network.api.FundsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class TransactionRepository_Factory implements Factory<TransactionRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The constructor is private, so instances come only through create, which callers use to build
   * the binding.
   */
  private TransactionRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public TransactionRepository get() {
    return newInstance(fundsApiProvider.get(), jsonProvider.get());
  }

  public static TransactionRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<Json> jsonProvider) {
    return new TransactionRepository_Factory(fundsApiProvider, jsonProvider);
  }

  public static TransactionRepository newInstance(FundsApi fundsApi, Json json) {
    return new TransactionRepository(fundsApi, json);
  }
}
