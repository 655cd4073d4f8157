/*
 * Creates LegalDocumentsViewModel instances from an AccountRepository and a ProfileRepository,
 * each read from its provider whenever get runs. create wraps the two providers in a new factory.
 * newInstance lets callers that already hold both repositories build the view model without
 * providers.
 */
package com.brinolix.client.feature.profile.legal;

import com.brinolix.client.feature.profile.data.AccountRepository;
import com.brinolix.client.feature.profile.data.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LegalDocumentsViewModel_Factory implements Factory<LegalDocumentsViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private LegalDocumentsViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public LegalDocumentsViewModel get() {
    // The account provider is read before the profile provider, and nothing is cached, so each
    // call returns a separate view model.
    return newInstance(accountRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static LegalDocumentsViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new LegalDocumentsViewModel_Factory(accountRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * The repositories go straight into the constructor. Unlike LegalDocumentViewModel, this view
   * model takes no SavedStateHandle.
   */
  public static LegalDocumentsViewModel newInstance(AccountRepository accountRepository,
      ProfileRepository profileRepository) {
    return new LegalDocumentsViewModel(accountRepository, profileRepository);
  }
}
