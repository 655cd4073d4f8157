/*
 * Builds the MetaApi service from a Retrofit instance through NetworkModule.provideMetaApi. The
 * only state is the Retrofit provider, which is resolved on every get().
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.MetaApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMetaApiFactory implements Factory<MetaApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMetaApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MetaApi get() {
    return provideMetaApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMetaApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMetaApiFactory(retrofitProvider);
  }

  /**
   * A null from the module triggers a NullPointerException, so the failure surfaces while the
   * dependency graph is being resolved.
   */
  public static MetaApi provideMetaApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMetaApi(retrofit));
  }
}
