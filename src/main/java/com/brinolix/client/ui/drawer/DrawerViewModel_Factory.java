/*
 * Builds DrawerViewModel for Dagger from providers of the profile, trade-account and session
 * repositories. create only stores the providers. Each get() resolves all three and passes them,
 * in constructor order, to newInstance, so every call creates a new view model and nothing is
 * cached here.
 */
package com.brinolix.client.ui.drawer;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DrawerViewModel_Factory implements Factory<DrawerViewModel> {
  private final Provider<ProfileRepository> profileProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<SessionRepository> sessionProvider;

  private DrawerViewModel_Factory(Provider<ProfileRepository> profileProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<SessionRepository> sessionProvider) {
    this.profileProvider = profileProvider;
    this.accountsProvider = accountsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public DrawerViewModel get() {
    // Resolution is deferred to get(), so the repositories are obtained only when a view model is
    // actually built.
    return newInstance(profileProvider.get(), accountsProvider.get(), sessionProvider.get());
  }

  public static DrawerViewModel_Factory create(Provider<ProfileRepository> profileProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<SessionRepository> sessionProvider) {
    return new DrawerViewModel_Factory(profileProvider, accountsProvider, sessionProvider);
  }

  /**
   * Static entry point that calls the constructor with dependencies the caller already holds.
   */
  public static DrawerViewModel newInstance(ProfileRepository profile,
      TradeAccountRepository accounts, SessionRepository session) {
    return new DrawerViewModel(profile, accounts, session);
  }
}
