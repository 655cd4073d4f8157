/*
 * Builds RealtimeClient for Dagger from seven dependencies: an OkHttpClient, NetworkConfig, Json,
 * TokenStore, TokenRefresher, SessionEvents and a CoroutineScope. create only stores one provider
 * for each, and none is resolved until get() runs. get() reads all seven in constructor order and
 * hands them to newInstance, which calls the RealtimeClient constructor directly. A new
 * RealtimeClient is built on every get(), so sharing one client across the app depends on how this
 * binding is scoped outside this class.
 */
package com.brinolix.client.core.network.ws;

import com.brinolix.client.core.network.NetworkConfig;
import com.brinolix.client.core.network.auth.SessionEvents;
import com.brinolix.client.core.network.auth.TokenRefresher;
import com.brinolix.client.core.network.auth.TokenStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class RealtimeClient_Factory implements Factory<RealtimeClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<NetworkConfig> configProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<TokenRefresher> tokenRefresherProvider;

  private final Provider<SessionEvents> sessionEventsProvider;

  /**
   * Holds the scope passed into the client; whether it is shared with other objects depends on its
   * binding.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private RealtimeClient_Factory(Provider<OkHttpClient> httpClientProvider,
      Provider<NetworkConfig> configProvider, Provider<Json> jsonProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<TokenRefresher> tokenRefresherProvider,
      Provider<SessionEvents> sessionEventsProvider, Provider<CoroutineScope> scopeProvider) {
    this.httpClientProvider = httpClientProvider;
    this.configProvider = configProvider;
    this.jsonProvider = jsonProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.tokenRefresherProvider = tokenRefresherProvider;
    this.sessionEventsProvider = sessionEventsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public RealtimeClient get() {
    // The seven providers are read left to right, so any side effects of resolving them happen in
    // that order, and a new client results each time.
    return newInstance(httpClientProvider.get(), configProvider.get(), jsonProvider.get(), tokenStoreProvider.get(), tokenRefresherProvider.get(), sessionEventsProvider.get(), scopeProvider.get());
  }

  /**
   * No provider is called here, so this can be wired before any dependency can be produced.
   */
  public static RealtimeClient_Factory create(Provider<OkHttpClient> httpClientProvider,
      Provider<NetworkConfig> configProvider, Provider<Json> jsonProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<TokenRefresher> tokenRefresherProvider,
      Provider<SessionEvents> sessionEventsProvider, Provider<CoroutineScope> scopeProvider) {
    return new RealtimeClient_Factory(httpClientProvider, configProvider, jsonProvider, tokenStoreProvider, tokenRefresherProvider, sessionEventsProvider, scopeProvider);
  }

  /**
   * The parameter order must match the RealtimeClient constructor. Adding a constructor parameter
   * means changing the fields, the private constructor, create, get() and this method together. No
   * null check is made here, unlike the module-backed factories.
   */
  public static RealtimeClient newInstance(OkHttpClient httpClient, NetworkConfig config,
      Json json, TokenStore tokenStore, TokenRefresher tokenRefresher,
      SessionEvents sessionEvents, CoroutineScope scope) {
    return new RealtimeClient(httpClient, config, json, tokenStore, tokenRefresher, sessionEvents, scope);
  }
}
