/*
 * Builds SupportTicketsViewModel objects for Dagger from two providers, one for SupportRepository
 * and one for ProfileRepository. create only stores the providers. Each get call resolves both and
 * hands the results to newInstance, which calls the constructor, so every get yields a new view
 * model.
 */
package com.brinolix.client.feature.profile.support;

import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SupportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SupportTicketsViewModel_Factory implements Factory<SupportTicketsViewModel> {
  private final Provider<SupportRepository> supportRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private SupportTicketsViewModel_Factory(Provider<SupportRepository> supportRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.supportRepositoryProvider = supportRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public SupportTicketsViewModel get() {
    // The arguments follow the constructor's order, support repository first, then profile
    // repository. Both providers are asked again on each call.
    return newInstance(supportRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static SupportTicketsViewModel_Factory create(
      Provider<SupportRepository> supportRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new SupportTicketsViewModel_Factory(supportRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * This is static, so code that already holds both repositories can build the view model without
   * any providers.
   */
  public static SupportTicketsViewModel newInstance(SupportRepository supportRepository,
      ProfileRepository profileRepository) {
    return new SupportTicketsViewModel(supportRepository, profileRepository);
  }
}
