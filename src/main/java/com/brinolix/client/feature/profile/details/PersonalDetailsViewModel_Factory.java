/*
 * Builds a PersonalDetailsViewModel from a ProfileRepository taken from the held provider. Every
 * get call reads the provider and constructs a new view model. create wraps a provider, and
 * newInstance builds directly when a repository is already at hand.
 */
package com.brinolix.client.feature.profile.details;

import com.brinolix.client.feature.profile.data.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PersonalDetailsViewModel_Factory implements Factory<PersonalDetailsViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private PersonalDetailsViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public PersonalDetailsViewModel get() {
    // Nothing is cached here, so two get calls yield two view models; whether they share a
    // repository depends on what the provider returns.
    return newInstance(profileRepositoryProvider.get());
  }

  public static PersonalDetailsViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new PersonalDetailsViewModel_Factory(profileRepositoryProvider);
  }

  public static PersonalDetailsViewModel newInstance(ProfileRepository profileRepository) {
    return new PersonalDetailsViewModel(profileRepository);
  }
}
