/*
 * Provides NetworkConfig from AppModule through one shared Factory; get() and the static
 * provideNetworkConfig() both reach AppModule.INSTANCE.
 */
package com.brinolix.client.di;

import com.brinolix.client.core.network.NetworkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNetworkConfigFactory implements Factory<NetworkConfig> {
  @Override
  public NetworkConfig get() {
    return provideNetworkConfig();
  }

  public static AppModule_ProvideNetworkConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null result from AppModule fails here with an exception instead of being passed on to
   * AppUpdateManager or AppUpdateViewModel.
   */
  public static NetworkConfig provideNetworkConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNetworkConfig());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideNetworkConfigFactory INSTANCE = new AppModule_ProvideNetworkConfigFactory();
  }
}
