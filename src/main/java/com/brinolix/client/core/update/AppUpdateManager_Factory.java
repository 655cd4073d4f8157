/*
 * Builds AppUpdateManager instances for Dagger from six providers: a Context, the update config,
 * the network config, an OkHttpClient, update preferences and a CoroutineScope. create() wraps the
 * providers once. Each get() then pulls a value from every provider and hands them, in constructor
 * order, to newInstance.
 */
package com.brinolix.client.core.update;

import android.content.Context;

import com.brinolix.client.core.network.NetworkConfig;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class AppUpdateManager_Factory implements Factory<AppUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AppUpdateConfig> configProvider;

  private final Provider<NetworkConfig> networkConfigProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<UpdatePreferences> preferencesProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so instances come only through create().
   */
  private AppUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<AppUpdateConfig> configProvider, Provider<NetworkConfig> networkConfigProvider,
      Provider<OkHttpClient> clientProvider, Provider<UpdatePreferences> preferencesProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.networkConfigProvider = networkConfigProvider;
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
    this.scopeProvider = scopeProvider;
  }

  /**
   * Never caches: every call resolves all six providers again and returns a new manager, so any
   * single-instance behaviour has to come from how this factory is wrapped.
   */
  @Override
  public AppUpdateManager get() {
    return newInstance(contextProvider.get(), configProvider.get(), networkConfigProvider.get(), clientProvider.get(), preferencesProvider.get(), scopeProvider.get());
  }

  public static AppUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<AppUpdateConfig> configProvider, Provider<NetworkConfig> networkConfigProvider,
      Provider<OkHttpClient> clientProvider, Provider<UpdatePreferences> preferencesProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppUpdateManager_Factory(contextProvider, configProvider, networkConfigProvider, clientProvider, preferencesProvider, scopeProvider);
  }

  /**
   * Static path that skips the providers; arguments pass straight through by position, so their
   * order must match the AppUpdateManager constructor.
   */
  public static AppUpdateManager newInstance(Context context, AppUpdateConfig config,
      NetworkConfig networkConfig, OkHttpClient client, UpdatePreferences preferences,
      CoroutineScope scope) {
    return new AppUpdateManager(context, config, networkConfig, client, preferences, scope);
  }
}
