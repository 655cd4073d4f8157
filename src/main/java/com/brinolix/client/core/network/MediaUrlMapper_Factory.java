/*
 * Creates MediaUrlMapper objects bound to a NetworkConfig. create() keeps the config provider, and
 * get() turns one fetched config into a new mapper.
 */
package com.brinolix.client.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaUrlMapper_Factory implements Factory<MediaUrlMapper> {
  private final Provider<NetworkConfig> configProvider;

  private MediaUrlMapper_Factory(Provider<NetworkConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public MediaUrlMapper get() {
    return newInstance(configProvider.get());
  }

  public static MediaUrlMapper_Factory create(Provider<NetworkConfig> configProvider) {
    return new MediaUrlMapper_Factory(configProvider);
  }

  /**
   * This is the direct construction path for callers that already hold a config, and it skips the
   * provider.
   */
  public static MediaUrlMapper newInstance(NetworkConfig config) {
    return new MediaUrlMapper(config);
  }
}
