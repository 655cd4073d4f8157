/*
 * Creates a TokenAuthenticator that wraps a TokenRefresher. create() stores the refresher
 * provider, and get() resolves it and passes the result to newInstance().
 */
package com.brinolix.client.core.network.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<TokenRefresher> tokenRefresherProvider;

  private TokenAuthenticator_Factory(Provider<TokenRefresher> tokenRefresherProvider) {
    this.tokenRefresherProvider = tokenRefresherProvider;
  }

  /**
   * A new authenticator is built on every call. Whether the wrapped refresher is shared depends on
   * how its provider is scoped.
   */
  @Override
  public TokenAuthenticator get() {
    return newInstance(tokenRefresherProvider.get());
  }

  public static TokenAuthenticator_Factory create(
      Provider<TokenRefresher> tokenRefresherProvider) {
    return new TokenAuthenticator_Factory(tokenRefresherProvider);
  }

  public static TokenAuthenticator newInstance(TokenRefresher tokenRefresher) {
    return new TokenAuthenticator(tokenRefresher);
  }
}
