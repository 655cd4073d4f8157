/*
 * Supplies the MeApi service by passing the Retrofit from its provider to
 * NetworkModule.provideMeApi on each get().
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.MeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMeApiFactory implements Factory<MeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MeApi get() {
    return provideMeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMeApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMeApiFactory(retrofitProvider);
  }

  /**
   * Static path that skips the provider. The module's result is checked, and a null throws a
   * NullPointerException rather than being injected.
   */
  public static MeApi provideMeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMeApi(retrofit));
  }
}
