/*
 * Derives a second OkHttpClient from another one. get() resolves the client from baseProvider,
 * passes it to NetworkModule.provideRefreshOkHttpClient and returns the module's result.
 */
package com.brinolix.client.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> baseProvider;

  private NetworkModule_ProvideRefreshOkHttpClientFactory(Provider<OkHttpClient> baseProvider) {
    this.baseProvider = baseProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideRefreshOkHttpClient(baseProvider.get());
  }

  public static NetworkModule_ProvideRefreshOkHttpClientFactory create(
      Provider<OkHttpClient> baseProvider) {
    return new NetworkModule_ProvideRefreshOkHttpClientFactory(baseProvider);
  }

  /**
   * Takes the base client as input, so the base must be resolvable first. A null result from the
   * module throws a NullPointerException.
   */
  public static OkHttpClient provideRefreshOkHttpClient(OkHttpClient base) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshOkHttpClient(base));
  }
}
