/*
 * Supplies the FundsApi service from a Retrofit instance through NetworkModule.provideFundsApi.
 * The factory keeps only the Retrofit provider and asks it on every get().
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.FundsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFundsApiFactory implements Factory<FundsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideFundsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FundsApi get() {
    return provideFundsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideFundsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideFundsApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module is rejected with a NullPointerException, so this path never
   * injects a null FundsApi.
   */
  public static FundsApi provideFundsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFundsApi(retrofit));
  }
}
