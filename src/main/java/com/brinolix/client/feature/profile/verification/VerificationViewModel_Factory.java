/*
 * Builds VerificationViewModel for Dagger from a KycRepository provider and a ProfileRepository
 * provider. create stores both, and each get resolves them and passes the results to newInstance,
 * which calls the constructor, so each call produces a separate view model. Code that already has
 * both repositories can call newInstance itself.
 */
package com.brinolix.client.feature.profile.verification;

import com.brinolix.client.feature.profile.data.KycRepository;
import com.brinolix.client.feature.profile.data.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VerificationViewModel_Factory implements Factory<VerificationViewModel> {
  private final Provider<KycRepository> kycRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private VerificationViewModel_Factory(Provider<KycRepository> kycRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.kycRepositoryProvider = kycRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public VerificationViewModel get() {
    // The KYC repository is resolved first, matching the constructor's parameter order. Any
    // exception thrown by a provider propagates out of get.
    return newInstance(kycRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static VerificationViewModel_Factory create(
      Provider<KycRepository> kycRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new VerificationViewModel_Factory(kycRepositoryProvider, profileRepositoryProvider);
  }

  public static VerificationViewModel newInstance(KycRepository kycRepository,
      ProfileRepository profileRepository) {
    return new VerificationViewModel(kycRepository, profileRepository);
  }
}
