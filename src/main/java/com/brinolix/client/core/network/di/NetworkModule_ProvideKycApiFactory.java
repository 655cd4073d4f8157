/*
 * Turns a Retrofit instance into the KycApi service via NetworkModule.provideKycApi. get()
 * resolves the stored Retrofit provider and delegates to the static method.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.KycApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideKycApiFactory implements Factory<KycApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideKycApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public KycApi get() {
    return provideKycApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideKycApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideKycApiFactory(retrofitProvider);
  }

  /**
   * Can be used without a factory when a Retrofit is already in hand. The module's result passes
   * the same null check as in the other providers.
   */
  public static KycApi provideKycApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideKycApi(retrofit));
  }
}
