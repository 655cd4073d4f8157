/*
 * Supplies the base OkHttpClient by handing a NetworkConfig, a ClientInfoInterceptor and a Dns
 * resolver to NetworkModule.provideBaseOkHttpClient. create() records the three providers. Each
 * get() resolves them in that order and returns the module's result after a null check.
 */
package com.brinolix.client.core.network.di;

import com.brinolix.client.core.network.ClientInfoInterceptor;
import com.brinolix.client.core.network.NetworkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideBaseOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<NetworkConfig> configProvider;

  private final Provider<ClientInfoInterceptor> clientInfoProvider;

  private final Provider<Dns> dnsProvider;

  private NetworkModule_ProvideBaseOkHttpClientFactory(Provider<NetworkConfig> configProvider,
      Provider<ClientInfoInterceptor> clientInfoProvider, Provider<Dns> dnsProvider) {
    this.configProvider = configProvider;
    this.clientInfoProvider = clientInfoProvider;
    this.dnsProvider = dnsProvider;
  }

  /**
   * This factory keeps no cached client: every call resolves fresh dependencies and calls the
   * module again. Any reuse depends on how the factory is wrapped or on the module.
   */
  @Override
  public OkHttpClient get() {
    return provideBaseOkHttpClient(configProvider.get(), clientInfoProvider.get(), dnsProvider.get());
  }

  public static NetworkModule_ProvideBaseOkHttpClientFactory create(
      Provider<NetworkConfig> configProvider, Provider<ClientInfoInterceptor> clientInfoProvider,
      Provider<Dns> dnsProvider) {
    return new NetworkModule_ProvideBaseOkHttpClientFactory(configProvider, clientInfoProvider, dnsProvider);
  }

  /**
   * Static form for use when all three inputs are already at hand. A null from the module throws
   * rather than being returned.
   */
  public static OkHttpClient provideBaseOkHttpClient(NetworkConfig config,
      ClientInfoInterceptor clientInfo, Dns dns) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBaseOkHttpClient(config, clientInfo, dns));
  }
}
