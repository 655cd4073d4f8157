/*
 * Builds TwoFactorViewModel objects for the Dagger graph from a SecurityRepository provider and a
 * ProfileRepository provider. create stores both providers once. Each get call takes a value from
 * each provider and passes them to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.profile.security;

import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SecurityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TwoFactorViewModel_Factory implements Factory<TwoFactorViewModel> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private TwoFactorViewModel_Factory(Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public TwoFactorViewModel get() {
    // Nothing is cached here, so each call gives a new view model. Whether the repositories are
    // shared depends on how their providers are scoped.
    return newInstance(securityRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static TwoFactorViewModel_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new TwoFactorViewModel_Factory(securityRepositoryProvider, profileRepositoryProvider);
  }

  public static TwoFactorViewModel newInstance(SecurityRepository securityRepository,
      ProfileRepository profileRepository) {
    return new TwoFactorViewModel(securityRepository, profileRepository);
  }
}
