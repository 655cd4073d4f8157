/*
 * Builds KycFormViewModel for Dagger from three providers: a SavedStateHandle, a KycRepository and
 * a ProfileRepository. create only stores them, and get asks each provider for a value and hands
 * all three to newInstance, which invokes the constructor, so every get yields a new view model.
 * newInstance accepts already resolved dependencies for callers that don't go through providers.
 */
package com.brinolix.client.feature.profile.verification;

import androidx.lifecycle.SavedStateHandle;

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
public final class KycFormViewModel_Factory implements Factory<KycFormViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<KycRepository> kycRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private KycFormViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<KycRepository> kycRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.kycRepositoryProvider = kycRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public KycFormViewModel get() {
    // Providers are queried in constructor order on every call. Whether the repositories are
    // shared between view models depends on how those providers are scoped, not on this factory.
    return newInstance(savedStateHandleProvider.get(), kycRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static KycFormViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<KycRepository> kycRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new KycFormViewModel_Factory(savedStateHandleProvider, kycRepositoryProvider, profileRepositoryProvider);
  }

  public static KycFormViewModel newInstance(SavedStateHandle savedStateHandle,
      KycRepository kycRepository, ProfileRepository profileRepository) {
    return new KycFormViewModel(savedStateHandle, kycRepository, profileRepository);
  }
}
