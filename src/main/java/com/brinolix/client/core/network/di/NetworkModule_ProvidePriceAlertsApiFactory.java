/*
 * Supplies the PriceAlertsApi service. create() stores a Retrofit provider, and each get()
 * resolves it and calls NetworkModule.providePriceAlertsApi through the static method below.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.PriceAlertsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePriceAlertsApiFactory implements Factory<PriceAlertsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePriceAlertsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PriceAlertsApi get() {
    return providePriceAlertsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePriceAlertsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePriceAlertsApiFactory(retrofitProvider);
  }

  /**
   * The same null rule applies as in the other service factories: a null module result throws a
   * NullPointerException instead of yielding an empty dependency.
   */
  public static PriceAlertsApi providePriceAlertsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePriceAlertsApi(retrofit));
  }
}
