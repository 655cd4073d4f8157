/*
 * Yields SupportApi for Dagger by taking a Retrofit from retrofitProvider and handing it to
 * NetworkModule.INSTANCE.provideSupportApi. get() and the static provideSupportApi share one path;
 * get() only adds the provider lookup.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.SupportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSupportApiFactory implements Factory<SupportApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideSupportApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SupportApi get() {
    // Holds no instance, so each call reads the provider and invokes the module method anew.
    return provideSupportApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSupportApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSupportApiFactory(retrofitProvider);
  }

  public static SupportApi provideSupportApi(Retrofit retrofit) {
    // A null result throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSupportApi(retrofit));
  }
}
