/*
 * Builds DocumentsViewModel for Dagger from two providers, one for a SavedStateHandle and one for
 * a KycRepository. create just stores them, and each get asks both for a value and passes them to
 * newInstance, which runs the constructor, so every call yields a new view model. newInstance can
 * be called directly when both arguments are already at hand.
 */
package com.brinolix.client.feature.profile.verification;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.profile.data.KycRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DocumentsViewModel_Factory implements Factory<DocumentsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<KycRepository> kycRepositoryProvider;

  private DocumentsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<KycRepository> kycRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.kycRepositoryProvider = kycRepositoryProvider;
  }

  @Override
  public DocumentsViewModel get() {
    // Arguments go in constructor order: saved state first, then the repository.
    return newInstance(savedStateHandleProvider.get(), kycRepositoryProvider.get());
  }

  public static DocumentsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<KycRepository> kycRepositoryProvider) {
    return new DocumentsViewModel_Factory(savedStateHandleProvider, kycRepositoryProvider);
  }

  public static DocumentsViewModel newInstance(SavedStateHandle savedStateHandle,
      KycRepository kycRepository) {
    return new DocumentsViewModel(savedStateHandle, kycRepository);
  }
}
