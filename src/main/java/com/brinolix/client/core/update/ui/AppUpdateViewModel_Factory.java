/*
 * Constructs AppUpdateViewModel for Dagger from an AppUpdateManager provider and a NetworkConfig
 * provider. create() captures both providers; get() resolves the manager first and then the
 * network config, and newInstance() passes them to the constructor.
 */
package com.brinolix.client.core.update.ui;

import com.brinolix.client.core.network.NetworkConfig;
import com.brinolix.client.core.update.AppUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<AppUpdateManager> managerProvider;

  private final Provider<NetworkConfig> networkConfigProvider;

  private AppUpdateViewModel_Factory(Provider<AppUpdateManager> managerProvider,
      Provider<NetworkConfig> networkConfigProvider) {
    this.managerProvider = managerProvider;
    this.networkConfigProvider = networkConfigProvider;
  }

  /**
   * Returns a new view model on every call; nothing here holds on to earlier instances.
   */
  @Override
  public AppUpdateViewModel get() {
    return newInstance(managerProvider.get(), networkConfigProvider.get());
  }

  public static AppUpdateViewModel_Factory create(Provider<AppUpdateManager> managerProvider,
      Provider<NetworkConfig> networkConfigProvider) {
    return new AppUpdateViewModel_Factory(managerProvider, networkConfigProvider);
  }

  /**
   * Takes already-resolved dependencies, for callers that do not go through providers.
   */
  public static AppUpdateViewModel newInstance(AppUpdateManager manager,
      NetworkConfig networkConfig) {
    return new AppUpdateViewModel(manager, networkConfig);
  }
}
