/*
 * Builds AppropriatenessViewModel for Dagger from a single KycRepository provider. create only
 * stores the provider, and each get asks it for a repository and hands that to newInstance, which
 * calls the constructor. Callers that already hold a repository can use newInstance directly.
 */
package com.brinolix.client.feature.profile.verification;

import com.brinolix.client.feature.profile.data.KycRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppropriatenessViewModel_Factory implements Factory<AppropriatenessViewModel> {
  private final Provider<KycRepository> kycRepositoryProvider;

  private AppropriatenessViewModel_Factory(Provider<KycRepository> kycRepositoryProvider) {
    this.kycRepositoryProvider = kycRepositoryProvider;
  }

  @Override
  public AppropriatenessViewModel get() {
    // Returns a new view model on every call.
    return newInstance(kycRepositoryProvider.get());
  }

  public static AppropriatenessViewModel_Factory create(
      Provider<KycRepository> kycRepositoryProvider) {
    return new AppropriatenessViewModel_Factory(kycRepositoryProvider);
  }

  public static AppropriatenessViewModel newInstance(KycRepository kycRepository) {
    return new AppropriatenessViewModel(kycRepository);
  }
}
