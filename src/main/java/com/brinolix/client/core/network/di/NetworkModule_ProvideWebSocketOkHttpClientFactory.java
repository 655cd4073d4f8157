/*
 * Derives the OkHttpClient used for web sockets from a base OkHttpClient that baseProvider
 * supplies, passing it to NetworkModule.INSTANCE.provideWebSocketOkHttpClient. The input and the
 * output share one type, so the base provider must lead to a different binding than this one.
 */
package com.brinolix.client.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideWebSocketOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> baseProvider;

  private NetworkModule_ProvideWebSocketOkHttpClientFactory(Provider<OkHttpClient> baseProvider) {
    this.baseProvider = baseProvider;
  }

  @Override
  public OkHttpClient get() {
    // The base client is read from its provider on each call, and the module method runs each
    // time.
    return provideWebSocketOkHttpClient(baseProvider.get());
  }

  public static NetworkModule_ProvideWebSocketOkHttpClientFactory create(
      Provider<OkHttpClient> baseProvider) {
    return new NetworkModule_ProvideWebSocketOkHttpClientFactory(baseProvider);
  }

  public static OkHttpClient provideWebSocketOkHttpClient(OkHttpClient base) {
    // A null client from the module method throws here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWebSocketOkHttpClient(base));
  }
}
