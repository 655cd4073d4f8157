/*
 * Creates LegalDocumentViewModel instances from three dependencies: a SavedStateHandle, an
 * AccountRepository and a ProfileRepository. The factory keeps one provider per dependency and
 * calls each of them on every get. It passes the results to newInstance, which calls the
 * constructor. Because the constructor is private, create is the only way to obtain a factory.
 */
package com.brinolix.client.feature.profile.legal;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.profile.data.AccountRepository;
import com.brinolix.client.feature.profile.data.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LegalDocumentViewModel_Factory implements Factory<LegalDocumentViewModel> {
  /**
   * Providers are stored instead of values, so each view model receives whatever its provider
   * returns at the moment it is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private LegalDocumentViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public LegalDocumentViewModel get() {
    // The get calls follow the parameter order: the handle, then the account repository, then the
    // profile repository. Each call yields a new view model.
    return newInstance(savedStateHandleProvider.get(), accountRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static LegalDocumentViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new LegalDocumentViewModel_Factory(savedStateHandleProvider, accountRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Arguments are forwarded in the constructor's order. Swapping the two repository arguments
   * would not compile, because their types differ.
   */
  public static LegalDocumentViewModel newInstance(SavedStateHandle savedStateHandle,
      AccountRepository accountRepository, ProfileRepository profileRepository) {
    return new LegalDocumentViewModel(savedStateHandle, accountRepository, profileRepository);
  }
}
