/*
 * Creates a TokenRefresher from three collaborators: the RefreshApi it calls, a TokenStore and
 * SessionEvents. create() keeps one provider for each. get() resolves them, and newInstance() runs
 * the constructor, producing a new refresher per call.
 */
package com.brinolix.client.core.network.auth;

import com.brinolix.client.core.network.api.RefreshApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TokenRefresher_Factory implements Factory<TokenRefresher> {
  private final Provider<RefreshApi> refreshApiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SessionEvents> sessionEventsProvider;

  private TokenRefresher_Factory(Provider<RefreshApi> refreshApiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<SessionEvents> sessionEventsProvider) {
    this.refreshApiProvider = refreshApiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.sessionEventsProvider = sessionEventsProvider;
  }

  /**
   * Resolution order is refresh API, then token store, then session events. If an earlier provider
   * throws, the later ones are never asked.
   */
  @Override
  public TokenRefresher get() {
    return newInstance(refreshApiProvider.get(), tokenStoreProvider.get(), sessionEventsProvider.get());
  }

  public static TokenRefresher_Factory create(Provider<RefreshApi> refreshApiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<SessionEvents> sessionEventsProvider) {
    return new TokenRefresher_Factory(refreshApiProvider, tokenStoreProvider, sessionEventsProvider);
  }

  /**
   * Builds the refresher directly when the caller already holds all three dependencies.
   */
  public static TokenRefresher newInstance(RefreshApi refreshApi, TokenStore tokenStore,
      SessionEvents sessionEvents) {
    return new TokenRefresher(refreshApi, tokenStore, sessionEvents);
  }
}
