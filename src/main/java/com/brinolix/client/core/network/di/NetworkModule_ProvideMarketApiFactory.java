/*
 * Produces the MarketApi service. get() pulls a Retrofit from its provider and hands it to
 * NetworkModule.provideMarketApi. create() wraps that provider in a new factory each time it is
 * called.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.MarketApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMarketApiFactory implements Factory<MarketApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMarketApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketApi get() {
    return provideMarketApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMarketApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMarketApiFactory(retrofitProvider);
  }

  /**
   * A null from the module raises a NullPointerException here instead of reaching callers.
   */
  public static MarketApi provideMarketApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMarketApi(retrofit));
  }
}
