/*
 * Builds ChangePasswordViewModel objects for the Dagger graph from two providers, one for
 * SecurityRepository and one for ProfileRepository. The graph calls create once to store the
 * providers, then calls get for each request. get takes a value from each provider and passes both
 * to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.profile.security;

import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SecurityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChangePasswordViewModel_Factory implements Factory<ChangePasswordViewModel> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private ChangePasswordViewModel_Factory(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public ChangePasswordViewModel get() {
    // Nothing is cached here, so every call gives a new view model. Whether the two repositories
    // are shared between calls depends on how their providers are scoped, not on this factory.
    return newInstance(securityRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static ChangePasswordViewModel_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new ChangePasswordViewModel_Factory(securityRepositoryProvider, profileRepositoryProvider);
  }

  public static ChangePasswordViewModel newInstance(SecurityRepository securityRepository,
      ProfileRepository profileRepository) {
    return new ChangePasswordViewModel(securityRepository, profileRepository);
  }
}
