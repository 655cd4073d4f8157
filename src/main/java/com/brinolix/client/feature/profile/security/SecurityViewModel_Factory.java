/*
 * Builds SecurityViewModel objects for the Dagger graph from a SecurityRepository provider and a
 * ProfileRepository provider. create stores both providers once. Each get call takes a value from
 * each provider and hands them to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.profile.security;

import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SecurityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SecurityViewModel_Factory implements Factory<SecurityViewModel> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private SecurityViewModel_Factory(Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public SecurityViewModel get() {
    // Nothing is cached here, so each call gives a new view model. Whether the repositories are
    // shared depends on how their providers are scoped.
    return newInstance(securityRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static SecurityViewModel_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new SecurityViewModel_Factory(securityRepositoryProvider, profileRepositoryProvider);
  }

  public static SecurityViewModel newInstance(SecurityRepository securityRepository,
      ProfileRepository profileRepository) {
    return new SecurityViewModel(securityRepository, profileRepository);
  }
}
