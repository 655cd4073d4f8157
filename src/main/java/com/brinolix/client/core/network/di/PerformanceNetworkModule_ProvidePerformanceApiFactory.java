/*
 * Yields PerformanceApi for Dagger by resolving a Retrofit from retrofitProvider and passing it to
 * PerformanceNetworkModule.INSTANCE.providePerformanceApi. The logic matches the other API
 * factories, but this one routes through PerformanceNetworkModule instead of NetworkModule.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.api.PerformanceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class PerformanceNetworkModule_ProvidePerformanceApiFactory implements Factory<PerformanceApi> {
  private final Provider<Retrofit> retrofitProvider;

  private PerformanceNetworkModule_ProvidePerformanceApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PerformanceApi get() {
    // No caching: each call resolves Retrofit and runs the module method again.
    return providePerformanceApi(retrofitProvider.get());
  }

  public static PerformanceNetworkModule_ProvidePerformanceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new PerformanceNetworkModule_ProvidePerformanceApiFactory(retrofitProvider);
  }

  public static PerformanceApi providePerformanceApi(Retrofit retrofit) {
    // A null from PerformanceNetworkModule throws a NullPointerException here instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(PerformanceNetworkModule.INSTANCE.providePerformanceApi(retrofit));
  }
}
