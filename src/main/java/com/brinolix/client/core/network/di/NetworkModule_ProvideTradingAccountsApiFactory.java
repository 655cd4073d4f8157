/*
 * Yields TradingAccountsApi for Dagger by taking a Retrofit from retrofitProvider and passing it
 * to NetworkModule.INSTANCE.provideTradingAccountsApi. create wraps the provider, and get()
 * resolves it on every call before delegating to the static method.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.TradingAccountsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTradingAccountsApiFactory implements Factory<TradingAccountsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTradingAccountsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TradingAccountsApi get() {
    // Whether repeated calls return the same object depends on the provider and the module method,
    // not on this class.
    return provideTradingAccountsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTradingAccountsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTradingAccountsApiFactory(retrofitProvider);
  }

  public static TradingAccountsApi provideTradingAccountsApi(Retrofit retrofit) {
    // A null from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTradingAccountsApi(retrofit));
  }
}
