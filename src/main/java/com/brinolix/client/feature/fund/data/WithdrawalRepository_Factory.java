/*
 * Supplies WithdrawalRepository from a FundsApi, an AuthApi and a Json. create keeps the three
 * providers. get resolves them once per call in that order and passes them to newInstance, which
 * constructs a new repository each time.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.network.api.AuthApi;
import com.brinolix.client.core.network.api.FundsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class WithdrawalRepository_Factory implements Factory<WithdrawalRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  /**
   * Among the fund repository factories in this package, only this one takes an AuthApi.
   */
  private final Provider<AuthApi> authApiProvider;

  private final Provider<Json> jsonProvider;

  private WithdrawalRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<AuthApi> authApiProvider, Provider<Json> jsonProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.authApiProvider = authApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public WithdrawalRepository get() {
    // The arguments follow the constructor's order: funds API, auth API, Json.
    return newInstance(fundsApiProvider.get(), authApiProvider.get(), jsonProvider.get());
  }

  public static WithdrawalRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<AuthApi> authApiProvider, Provider<Json> jsonProvider) {
    return new WithdrawalRepository_Factory(fundsApiProvider, authApiProvider, jsonProvider);
  }

  public static WithdrawalRepository newInstance(FundsApi fundsApi, AuthApi authApi, Json json) {
    return new WithdrawalRepository(fundsApi, authApi, json);
  }
}
