/*
 * Creates a ClientInfoInterceptor around a NetworkConfig. create() keeps the config provider, and
 * each get() fetches a config and constructs a new interceptor from it.
 */
package com.brinolix.client.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClientInfoInterceptor_Factory implements Factory<ClientInfoInterceptor> {
  private final Provider<NetworkConfig> configProvider;

  private ClientInfoInterceptor_Factory(Provider<NetworkConfig> configProvider) {
    this.configProvider = configProvider;
  }

  /**
   * The config is fetched anew on every call, so each interceptor gets whatever the provider
   * returns at that moment.
   */
  @Override
  public ClientInfoInterceptor get() {
    return newInstance(configProvider.get());
  }

  public static ClientInfoInterceptor_Factory create(Provider<NetworkConfig> configProvider) {
    return new ClientInfoInterceptor_Factory(configProvider);
  }

  public static ClientInfoInterceptor newInstance(NetworkConfig config) {
    return new ClientInfoInterceptor(config);
  }
}
