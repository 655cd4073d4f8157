/*
 * Yields TradingApi for Dagger from the Retrofit that retrofitProvider supplies, through
 * NetworkModule.INSTANCE.provideTradingApi. The static provideTradingApi is the single path, and
 * get() just resolves the provider first.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.TradingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTradingApiFactory implements Factory<TradingApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTradingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TradingApi get() {
    // Every call reads the provider again, because this class keeps no instance of its own.
    return provideTradingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTradingApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTradingApiFactory(retrofitProvider);
  }

  public static TradingApi provideTradingApi(Retrofit retrofit) {
    // A null result throws here rather than entering the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTradingApi(retrofit));
  }
}
